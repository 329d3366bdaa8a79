package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's licence to a product, named by the product (its flavour). A licence whose start date
 * is still to come is pending; cost is the loyalty points paid for it, 0 when it was free.
 */
public class Licence implements Serializable {
	private Long id;
	private User user;
	private String name;
	private Date created;
	private Date startDate;
	private int cost;

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}
}
