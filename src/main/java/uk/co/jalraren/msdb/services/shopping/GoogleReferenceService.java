/*
 * Contract for reading GoogleReference data by email, by user with a result limit, or by
 * identifier, and for saving a GoogleReference. Every method can throw DatabaseException.
 */
package uk.co.jalraren.msdb.services.shopping;

import java.util.List;

import uk.co.jalraren.msdb.domain.shopping.GoogleReference;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;

public interface GoogleReferenceService {
	List get(String email) throws DatabaseException;
	List get(User user, int limit) throws DatabaseException;
	GoogleReference getUserId(String identifier) throws DatabaseException;
    void save(GoogleReference googleReference) throws DatabaseException;
}
