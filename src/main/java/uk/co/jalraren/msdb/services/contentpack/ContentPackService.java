/*
 * Declares the data-access operations for content packs and their bundles: lookups by id, name or
 * user, creating and saving, active and special listings, search by criteria with a matching
 * count, and access to each pack's files. Every method except isBonusPack declares
 * DatabaseException, and only the two create methods also declare ValidationException. The list
 * methods return raw Lists, so callers cast the elements themselves.
 */
package uk.co.jalraren.msdb.services.contentpack;

import java.util.List;

import uk.co.jalraren.msdb.domain.contentpack.ContentPack;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackBundle;
import uk.co.jalraren.msdb.domain.contentpack.ContentPackFile;
import uk.co.jalraren.msdb.domain.user.User;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

public interface ContentPackService
{

	public abstract ContentPack get(Long id)
			throws DatabaseException;


	public abstract ContentPack get(String name)
			throws DatabaseException;


	/**
	 * Overloads get by argument type; unlike the id and name forms, this one returns a list.
	 */
	@SuppressWarnings("rawtypes")
	public abstract List get(User user)
			throws DatabaseException;


	public abstract ContentPack create(ContentPack contentPack)
			throws ValidationException, DatabaseException;


	public abstract void save(ContentPack contentPack)
			throws DatabaseException;


	@SuppressWarnings("rawtypes")
	public abstract List getAllActive()
			throws DatabaseException;


	@SuppressWarnings("rawtypes")
	public abstract List getSpecialActive()
			throws DatabaseException;


	/**
	 * The only operation with no checked exception, so implementations cannot throw
	 * DatabaseException from it.
	 */
	public abstract boolean isBonusPack(ContentPack pack, User user);


	public abstract ContentPackBundle getBundle(Long id)
			throws DatabaseException;


	public abstract ContentPackBundle createBundle(
			ContentPackBundle contentPackBundle)
			throws ValidationException, DatabaseException;


	public abstract void saveBundle(ContentPackBundle contentPackBundle)
			throws DatabaseException;


	@SuppressWarnings("rawtypes")
	public abstract List getAllActiveBundles()
			throws DatabaseException;


	@SuppressWarnings("rawtypes")
	public abstract List search(ContentPackSearchCriteria criteria)
			throws DatabaseException;


	/**
	 * Returns an Integer count for the same criteria type that search accepts.
	 */
	public abstract Integer searchCount(ContentPackSearchCriteria criteria)
			throws DatabaseException;


	@SuppressWarnings("rawtypes")
	public abstract List getContentPackFiles(ContentPack pack)
			throws DatabaseException;


	public abstract void addContentPackFile(ContentPackFile cpf)
			throws DatabaseException;

}
