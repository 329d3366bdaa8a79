package uk.co.jalraren.msdb.services.user;

/**
 * What UserService.search looks for: users whose name and email contain the given text (a null
 * field is not checked), and the page of results to return (null: from the first, all of them).
 */
public class UserSearchCriteria {
	private String name;
	private String email;
	private Integer firstResult;
	private Integer maxResults;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(Integer firstResult) {
		this.firstResult = firstResult;
	}

	public Integer getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(Integer maxResults) {
		this.maxResults = maxResults;
	}
}
