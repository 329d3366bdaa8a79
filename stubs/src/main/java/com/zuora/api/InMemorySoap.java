// Stand-in for Zuora's generated SOAP client: the Soap port, keeping the objects in memory for the whole JVM.
package com.zuora.api;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import com.zuora.api.object.ZObject;

/**
 * Every instance shares one store of the created objects, by type and id. A query returns copies
 * of the stored objects of the type after "from" that meet every condition of one "or" branch,
 * "and" binding before "or" as in ZOQL: a field equals each Field = 'value' and Field = number
 * condition and exceeds each Field > number condition; any other condition is ignored.
 */
public class InMemorySoap implements Soap {

	/** Answers each subscribe call; the default leaves every request unpaid. */
	public static Function<List<SubscribeRequest>, List<SubscribeResult>> subscriber = InMemorySoap::unpaid;

	private static final Map<String, Map<String, ZObject>> OBJECTS = new ConcurrentHashMap<>();
	private static final AtomicLong LAST_ID = new AtomicLong();
	private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\s+(\\w+)");
	private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");
	private static final Pattern NUMBER = Pattern.compile("(\\w+)\\s*([=>])\\s*(-?\\d+(?:\\.\\d+)?)(?![\\w.:-])");
	private static final Pattern OR = Pattern.compile("(?i)'(?:[^'\\\\]|\\\\.)*'|\\sor\\s");

	public LoginResult login(String username, String password) {
		return new LoginResult(UUID.randomUUID().toString());
	}

	public QueryResult query(String queryString, SessionHeader sessionHeader) {
		List<ZObject> records = new ArrayList<>();
		Matcher from = FROM.matcher(queryString);
		if (from.find()) {
			List<String> branches = branches(queryString.substring(from.end()));
			for (ZObject stored : objects(from.group(1)).values()) {
				if (branches.stream().anyMatch(branch -> matches(stored, branch))) {
					records.add(copy(stored, newInstance(stored)));
				}
			}
		}
		return new QueryResult(records);
	}

	public List create(List zObjects, SessionHeader sessionHeader) throws InvalidTypeFault {
		List<SaveResult> results = new ArrayList<>();
		for (Object object : zObjects) {
			ZObject stored = copy(zObject(object), newInstance(zObject(object)));
			String id = String.format("%032x", LAST_ID.incrementAndGet());
			stored.setId(new JAXBElement<>(new QName("Id"), String.class, id));
			objects(object.getClass().getSimpleName()).put(id, stored);
			results.add(new SaveResult(id, null));
		}
		return results;
	}

	/** Copies the fields each object sets onto the stored object of its id. */
	public List update(List zObjects, SessionHeader sessionHeader) throws InvalidTypeFault {
		List<SaveResult> results = new ArrayList<>();
		for (Object object : zObjects) {
			String id = zObject(object).getId() == null ? null : zObject(object).getId().getValue();
			ZObject stored = id == null ? null : objects(object.getClass().getSimpleName()).get(id);
			if (stored != null) {
				copy(zObject(object), stored);
			}
			results.add(new SaveResult(id, stored == null ? new Error("Id", "No " + object.getClass().getSimpleName() + " has the id " + id) : null));
		}
		return results;
	}

	public List delete(String type, List ids, SessionHeader sessionHeader) {
		List<DeleteResult> results = new ArrayList<>();
		for (Object id : ids) {
			results.add(new DeleteResult(objects(type).remove(id) == null ? new Error("Id", "No " + type + " has the id " + id) : null));
		}
		return results;
	}

	public List subscribe(List subscribeRequests, SessionHeader sessionHeader) {
		return subscriber.apply(subscribeRequests);
	}

	private static List<SubscribeResult> unpaid(List<SubscribeRequest> subscribeRequests) {
		List<SubscribeResult> results = new ArrayList<>();
		for (int i = 0; i < subscribeRequests.size(); i++) {
			results.add(new SubscribeResult(new Error("Payment", "The account has not paid")));
		}
		return results;
	}

	private static Map<String, ZObject> objects(String type) {
		return OBJECTS.computeIfAbsent(type, t -> new ConcurrentSkipListMap<>());
	}

	private static ZObject zObject(Object object) throws InvalidTypeFault {
		if (object instanceof ZObject) {
			return (ZObject)object;
		}
		throw new InvalidTypeFault("Not a Zuora object: " + object);
	}

	/** The where clause cut at each or that stands outside quoted values. */
	private static List<String> branches(String where) {
		List<String> branches = new ArrayList<>();
		Matcher or = OR.matcher(where);
		int start = 0;
		while (or.find()) {
			if (or.group().charAt(0) != '\'') {
				branches.add(where.substring(start, or.start()));
				start = or.end();
			}
		}
		branches.add(where.substring(start));
		return branches;
	}

	private static boolean matches(ZObject object, String where) {
		Matcher condition = CONDITION.matcher(where);
		while (condition.find()) {
			Object value = value(object, condition.group(1));
			if (value == null || !Objects.equals(condition.group(2).replaceAll("\\\\(.)", "$1"), value.toString())) {
				return false;
			}
		}
		Matcher number = NUMBER.matcher(where);
		while (number.find()) {
			Object value = value(object, number.group(1));
			double bound = Double.parseDouble(number.group(3));
			if (!(value instanceof Number) || ("=".equals(number.group(2)) ? ((Number)value).doubleValue() != bound : ((Number)value).doubleValue() <= bound)) {
				return false;
			}
		}
		return true;
	}

	/** The value of the object's field of that name, in any case, unwrapped; null where it has none. */
	private static Object value(ZObject object, String name) {
		Object value = null;
		for (Field field : fields(object)) {
			if (field.getName().equalsIgnoreCase(name)) {
				value = get(field, object);
			}
		}
		return value instanceof JAXBElement ? ((JAXBElement<?>)value).getValue() : value;
	}

	/** Copies the fields set on one object onto another of its type. */
	private static ZObject copy(ZObject from, ZObject to) {
		for (Field field : fields(from)) {
			Object value = get(field, from);
			if (value != null) {
				try {
					field.set(to, value);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return to;
	}

	private static List<Field> fields(ZObject object) {
		List<Field> fields = new ArrayList<>();
		for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Object get(Field field, ZObject object) {
		try {
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ZObject newInstance(ZObject object) {
		try {
			return object.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
