/*
 * Checks strings against simple rules, each check returning 0 on success or an error code that is
 * also an index into the message table. A caller runs a check and, if the code is non-zero, passes
 * it to getErrorMessage, or to getErrorMessageWithParameter when the message has a placeholder
 * such as the minimum length. The checks return codes 1 (alphanumeric), 2 (email), 4 (alphabetic)
 * and 5 (length).
 */
package uk.co.jalraren.msdb.utility;

import java.util.regex.Pattern;

/**
 * class for validating values
 */
public class Validator
{
    /**
     * Positions match the codes the checks return; index 0 is the empty success message.
     */
    private static String[] errorMessages = {"",
        "Value must contain alpha-numeric",
        "Value must be valid email address",
        "Value must be valid numeric characters",
        "Value must be valid alphabetic characters",
        "Value must be at least {1} characters in length","","","" };
    
    /**
     * An index outside 0..8 throws ArrayIndexOutOfBoundsException.
     */
    public static String getErrorMessage(int index)
    {
        return errorMessages[index];
    }
    
    /**
     * Replaces each {...} placeholder in the message, in order, with the given parameters
     */
    public static String getErrorMessageWithParameter(int index,String[] parameters)
    {
        StringBuffer message = new StringBuffer(errorMessages[index]);
        StringBuffer buildingString = new StringBuffer();
        int pos = 0;
        int paramCount = 0;
        boolean searching = true;
        while(searching)
        {
            // Each pass replaces the first {...} pair: the text before "{", then the next
            // parameter, then the text after "}". The text inside the braces is ignored, and
            // parameters are used in order. Example: index 5 with {"8"} gives "Value must be at
            // least 8 characters in length". The loop stops when no "{" remains or a "{" has no
            // "}". More placeholders than parameters throws ArrayIndexOutOfBoundsException.
            pos = message.indexOf("{");
            if(pos != -1)
            {
                buildingString.append(message.substring(0,pos));
                pos = message.indexOf("}");
                if (pos != -1)
                {
                    buildingString.append(parameters[paramCount++]+message.substring(pos + 1));
                    message = new StringBuffer(buildingString);
                    buildingString.setLength(0);
                }
                else
                {
                    searching = false;
                }
            }
            else
            {
                searching = false;
            }    
        }
        return message.toString();
    }
    
    /**
     * Returns 1 at the first character that is not a letter or digit; an empty string passes with
     * 0.
     */
    public static int isValidAphaNum(String toTest)
    {
        int error = 0;
        for(int i = 0; i < toTest.length();i++)
        {
            if (!Character.isLetterOrDigit(toTest.charAt(i)))
            {
                error = 1;
                break;
            }
        }
        return error;
    }
   
    /**
     * The final label must be two or more letters; the other domain labels may hold hyphens.
     */
    static Pattern emailRegex = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
 
    /**
     * matches() needs the whole string to fit the pattern, or 2 is returned.
     */
    public static int isValidEmail(String toTest)
    {
        int error = 0;
        
        if(!emailRegex.matcher(toTest).matches())
        {    
            error = 2;
        }    
        return error;
    }
    
    /**
     * Returns 4 at the first non-letter; an empty string passes.
     */
    public static int isValidApha(String toTest)
    {
        int error = 0;
        for(int i = 0; i < toTest.length();i++)
        {
            if (!Character.isLetter(toTest.charAt(i)))
            {
                error = 4;
                break;
            }
        }
        return error;
    }    
    
    /**
     * "abc" with length 5 gives 5; a string of exactly the given length passes.
     */
    public static int isValidLength(String toTest,int length)
    {
        int error = 0;
        if(toTest.length() < length)
        {
            error = 5;
        } 
        return error;
    }
}
