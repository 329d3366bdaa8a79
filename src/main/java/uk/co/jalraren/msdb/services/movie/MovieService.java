/*
 * Declares movie operations keyed by Long id; only create can fail validation, and all four can
 * throw DatabaseException.
 */
package uk.co.jalraren.msdb.services.movie;

import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

/**
 * Movie lookup, creation, update and removal.
 */
public interface MovieService {
	Movie get(Long id) throws DatabaseException;
	Movie create(Movie movie) throws ValidationException, DatabaseException;
	void save(Movie movie) throws DatabaseException;
	void delete(Movie movie) throws DatabaseException;
}
