/*
 * Checks that each Validator method returns 0 for a valid value and its own nonzero code
 * otherwise, and that a code maps to its message, with parameters filled in.
 */
package uk.co.jalraren.msdb.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ValidatorTest {

	@Test
	void checksGiveTheirCodesAndMessages() {
		assertEquals(0, Validator.isValidAphaNum("abc123"));
		assertEquals(1, Validator.isValidAphaNum("abc-123"));
		assertEquals(0, Validator.isValidEmail("jo.smith@mail.example.com"));
		assertEquals(0, Validator.isValidEmail("jo@my-host.com"));
		// A host with no dot fails the email check with code 2.
		assertEquals(2, Validator.isValidEmail("jo@my-host"));
		assertEquals(0, Validator.isValidApha("Abc"));
		assertEquals(4, Validator.isValidApha("Ab1"));
		// The length check passes at exactly the minimum and gives 5 below it.
		assertEquals(5, Validator.isValidLength("abc", 4));
		assertEquals(0, Validator.isValidLength("abcd", 4));
		assertEquals("Value must be valid email address", Validator.getErrorMessage(2));
		assertEquals("Value must be at least 8 characters in length",
				Validator.getErrorMessageWithParameter(5, new String[] {"8"}));
	}
}
