/*
 * Each static helper gets its service from a factory singleton, casts it to the Hibernate
 * implementation and passes on one query about the given user. Factory and database failures are
 * caught and dropped, so callers get a default (false or an empty string) instead of an exception.
 * A failed lookup therefore looks the same as a negative answer. No state is kept between calls,
 * so the helpers can be used in any order.
 */
package uk.co.jalraren.msdb.utility;

import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.services.shopping.MembershipPlanServiceFactory;
import uk.co.jalraren.msdb.services.shopping.hibernate.MembershipPlanServiceHibernate;
import uk.co.jalraren.msdb.services.user.UserServiceFactory;
import uk.co.jalraren.msdb.services.user.hibernate.UserServiceHibernate;

/**
 * Contains useful methods for the user object
 */
public class UserUtils
{
    /**
     * Return if the user ever had a trial
     *
     * @param user the user to query
     *
     * @return whether the user ever had a trial
     *
     */
    public static boolean hadTrial(User user)
    {
        // Starts false, so a failed service lookup or query reads as "no trial".
        boolean trialed = false;
        try
        {
            // The cast ties this helper to the Hibernate implementation; a service of any other
            // class raises ClassCastException, which is not caught here.
            MembershipPlanServiceHibernate mService = 
                (MembershipPlanServiceHibernate)MembershipPlanServiceFactory.getInstance().getService();
            trialed = mService.hasHadTrial(user);
        }
        catch(FactoryException ex)
        {
        }
        catch (DatabaseException ex)
        {
        }
        return trialed;
    }

    /**
     * Return if the user ever had a free trial
     *
     * @param user the user to query
     *
     * @return whether the user ever had a free trial
     *
     */
    public static boolean hadFreeTrial(User user)
    {
        // Same fallback as hadTrial: false stands both for "no free trial" and for "lookup
        // failed".
        boolean trialed = false;
        try
        {
            MembershipPlanServiceHibernate mService = 
                (MembershipPlanServiceHibernate)MembershipPlanServiceFactory.getInstance().getService();
            trialed = mService.hasHadFreeTrial(user);
        }
        catch(FactoryException ex)
        {
        }
        catch (DatabaseException ex)
        {
        }
        return trialed;
    }
    
    /**
     * Reports whether the user has pending licences, giving false when the factory or database
     * call fails.
     */
    public static boolean hasPendingLicences(User user)
    {
        boolean isPending = false;
        try
        {
            UserServiceHibernate uService = 
                (UserServiceHibernate)UserServiceFactory.getInstance().getService();
            isPending = uService.hasPendingLicences(user);
        }
        catch(FactoryException ex)
        {
        }
        catch (DatabaseException ex)
        {
        }        
        return isPending;
    }

    /**
     * Returns the flavour of the user's pending licence from the user service, or an empty string
     * if either call fails.
     */
    public static String getPendingLicencesFlavour(User user)
    {
        String pLicenceFlavour = "";
        try
        {
            UserServiceHibernate uService = 
                (UserServiceHibernate)UserServiceFactory.getInstance().getService();
            pLicenceFlavour = uService.getPendingLicenceFlavour(user);
        }
        catch(FactoryException ex)
        {
        }
        catch (DatabaseException ex)
        {
        }        
        return pLicenceFlavour;
    }

    /**
     * Returns the pending licence date as a string, empty on failure, so callers must handle ""
     * before parsing it.
     */
    public static String getPendingLicencesDate(User user)
    {
        String pLicenceDate = "";
        try
        {
            UserServiceHibernate uService = 
                (UserServiceHibernate)UserServiceFactory.getInstance().getService();
            pLicenceDate = uService.getPendingLicenceDate(user);
        }
        catch(FactoryException ex)
        {
        }
        catch (DatabaseException ex)
        {
        }        
        return pLicenceDate;
    }

    /**
     * Returns the current bundle flavour; unlike the other helpers, this one catches only
     * FactoryException.
     */
    public static String getCurrentBundleFlavour(User user)
    {
        String cBundleFlavour = "";
        try
        {
            UserServiceHibernate uService = 
                (UserServiceHibernate)UserServiceFactory.getInstance().getService();
            cBundleFlavour = uService.getCurrentBundleFlavour(user);
        }
        catch(FactoryException ex)
        {
        }    
        return cBundleFlavour;
    }
    
}
