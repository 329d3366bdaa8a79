/*
 * Looks up single Member and Video records by id through Hibernate. It uses a shared instance
 * built from the "service.hibernate.sessionFactory" configuration key, which is passed to the
 * ServiceHibernate parent. Each lookup runs in its own transaction on the session from getSession,
 * filters on the id property, and commits before returning.
 */
package uk.co.jalraren.msdb.domain.cliphouse;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import uk.co.jalraren.msdb.services.ServiceHibernate;

public class CliphouseService extends ServiceHibernate {

  public static CliphouseService instance =
      new CliphouseService("service.hibernate.sessionFactory");

  public static CliphouseService getInstance() {
    return instance;
  }

  public CliphouseService(String config) {
    super(config);
  }

  @SuppressWarnings("unchecked")
  public Member getMember(long id) {
    Session session = getSession();
    session.beginTransaction();
    Member result = null;
    Criteria criteria = session.createCriteria(Member.class);
    criteria.add(Restrictions.eq("id", id));
    List results = criteria.list();
    if (results.size() == 1) {
      result = (Member) results.get(0);
    }
    session.getTransaction().commit();
    return result;
  }

  @SuppressWarnings("unchecked")
  public Video getVideo(long id) {
    Session session = getSession();
    session.beginTransaction();
    Video result = null;
    Criteria criteria = session.createCriteria(Video.class);
    criteria.add(Restrictions.eq("id", id));
    List results = criteria.list();
    if (results.size() == 1) {
      result = (Video) results.get(0);
    }
    session.getTransaction().commit();
    return result;
  }
}
