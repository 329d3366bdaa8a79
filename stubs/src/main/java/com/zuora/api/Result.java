// Stand-in for Zuora's generated SOAP client: the outcome of a call on one object, successful when it has no error.
package com.zuora.api;

import java.util.ArrayList;
import java.util.List;

public class Result {
	private final List<Error> errors = new ArrayList<>();

	/** A successful result when error is null, else a failed one with that error. */
	public Result(Error error) {
		if (error != null) {
			errors.add(error);
		}
	}

	public boolean isSuccess() { return errors.isEmpty(); }

	public List<Error> getErrors() { return errors; }
}
