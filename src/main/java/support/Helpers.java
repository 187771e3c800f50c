/*
 * Static helpers that keep no state. readNumber and parseDouble turn the next token of a
 * TokenReader into a Number according to a mode code. Bad text becomes ReadException code 4, while
 * NaN and infinities become a FormatException, thrown through sneakyThrow without being declared.
 * The other methods build strings, combine hash codes, map small integer codes to names or flags,
 * and map error names to codes. A few more batch map, log and validation calls. concat3 and
 * concat5 return the StringBuilder itself, so the error paths can keep appending the reader path.
 */
package support;

import android.util.SparseArray;

import java.util.Collections;
import java.util.HashMap;

import diagnostics.ErrorReporter;
import common.AppConstants;
import common.Logger;
import errors.ReadException;
import com.google.gson.internal.LazilyParsedNumber;
import numbers.NumberParser;
import json.FormatException;
import json.TokenReader;

public abstract class Helpers {
    /**
     * Negates value only when direction is 1; every other direction, including 0, returns value
     * unchanged, e.g. (1, 5) gives -5 and (2, 5) gives 5.
     */
    public static int applyDirection(int direction, int value) {
        return direction != 1 ? value : value * -1;
    }

    /**
     * Mode 1 defers to the reader, mode 2 keeps the raw text in a LazilyParsedNumber, mode 3 prefers Long
     * then Double, and any other mode uses NumberParser.
     */
    public static Number readNumber(int mode, TokenReader reader) {
        if (mode != 1) {
            if (mode != 2) {
                if (mode != 3) {
                    // Default mode: the token is read as a string and NumberParser picks the type.
                    // Its NumberFormatException is wrapped with the reader path, so the error
                    // shows where in the input parsing failed.
                    String value = reader.nextString();
                    try {
                        return NumberParser.parse(value);
                    } catch (NumberFormatException e) {
                        throw new ReadException(4, concat3("Cannot parse ", value, "; at path ").append(reader.getPath(true)).toString(), e);
                    }
                }
                // Mode 3: text containing character code 46 goes straight to a double. Otherwise
                // Long is tried first, so "12" gives Long 12, while "1e3" and
                // "99999999999999999999" fail Long.parseLong and fall back to parseDouble as
                // 1000.0 and 1.0E20.
                String peeked = reader.nextString();
                if (peeked.indexOf(46) >= 0) {
                    return parseDouble(peeked, reader);
                }
                try {
                    return Long.parseLong(peeked);
                } catch (NumberFormatException e) {
                    return parseDouble(peeked, reader);
                }
            }
            // Keeps the raw token text and parses nothing here, so malformed digits only surface
            // when the LazilyParsedNumber value is read later.
            return new LazilyParsedNumber(reader.nextString());
        }
        // Mode 1 leaves both parsing and its failures to the reader.
        return reader.nextNumber();
    }

    /**
     * Parses text as a double and returns NaN and infinities only when reader.mode is 1. For
     * example, "1e400" parses to Infinity, which becomes a FormatException naming the value and
     * path in any other mode. Text that Double.parseDouble rejects becomes ReadException code 4.
     */
    public static Double parseDouble(String peeked, TokenReader reader) {
        try {
            Double result = Double.valueOf(Double.parseDouble(peeked));
            if ((result.isInfinite() || result.isNaN()) && reader.mode != 1) {
                // sneakyThrow never returns; the outer throw only gives Java a statement that ends
                // abruptly, and the FormatException escapes without a throws clause.
                throw sneakyThrow(new FormatException("JSON forbids NaN and infinities: " + result + "; at path " + reader.getPath(true)));
            }
            return result;
        } catch (NumberFormatException e) {
            throw new ReadException(4, concat3("Cannot parse ", peeked, "; at path ").append(reader.getPath(true)).toString(), e);
        }
    }

    /**
     * Inserts separator before each uppercase character unless nothing has been appended yet. For
     * example, ("fooBarBaz", '_') gives "foo_Bar_Baz" and "URL" gives "U_R_L"; an empty string
     * returns empty.
     */
    public static String splitCamelCase(String s, char separator) {
        StringBuilder sb = new StringBuilder();
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (Character.isUpperCase(c) && sb.length() != 0) {
                sb.append(separator);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Fixed boolean table for codes 1 to 97. Codes 1 to 4 and 42 to 50 break out of the switch and
     * reach the final return false. Any code outside 1 to 97 hits throw null, which raises
     * NullPointerException.
     */
    public static boolean isEnabledType(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return true;
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                return false;
            case 34:
            case 35:
                return true;
            case 36:
                return false;
            case 37:
            case 38:
            case 39:
                return true;
            case 40:
                return false;
            case 41:
                return true;
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                break;
            case 51:
                return false;
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
                return true;
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
                return false;
            case 89:
                return true;
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
                return false;
            default:
                throw null;
        }
        return false;
    }

    /**
     * Fixed table for codes 1 to 97, where every case returns directly. Its true ranges differ
     * from isEnabledType's: code 24, for example, is true there and false here. Codes outside 1 to
     * 97 raise NullPointerException through throw null.
     */
    public static boolean isSupportedFeature(int feature) {
        switch (feature) {
            case 1:
            case 2:
            case 3:
            case 4:
                return false;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
                return true;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                return false;
            case 34:
            case 35:
                return true;
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
                return false;
            case 41:
                return true;
            case 42:
            case 43:
                return false;
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
                return true;
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
                return false;
            case 95:
                return true;
            case 96:
            case 97:
                return false;
            default:
                throw null;
        }
    }

    /**
     * Uppercases only the first letter in the string and skips any leading non-letters, e.g. "
     * hello" gives "  Hello". If that first letter is already uppercase, or there is no letter at
     * all, the same instance is returned.
     */
    public static String capitalize(String input) {
        int inputLength = input.length();
        for (int idx = 0; idx < inputLength; idx++) {
            char chr = input.charAt(idx);
            if (Character.isLetter(chr)) {
                if (!Character.isUpperCase(chr)) {
                    char upper = Character.toUpperCase(chr);
                    // At index 0, char plus substring concatenates into a String; otherwise the
                    // prefix before idx is kept as is.
                    return idx == 0 ? upper + input.substring(1) : input.substring(0, idx) + upper + input.substring(idx + 1);
                }
                return input;
            }
        }
        return input;
    }

    /**
     * Returns (start - stop) * amount + add, e.g. (10, 4, 0.5, 1) gives 4.0.
     */
    public static float lerp(float start, float stop, float amount, float add) {
        return ((start - stop) * amount) + add;
    }

    /**
     * Adds seed to Long.hashCode(value) and multiplies by prime with int wraparound, e.g. seed 7,
     * prime 31 and value 5 give 31 * 12 = 372.
     */
    public static int combineHashLong(int seed, int prime, long value) {
        return prime * (Long.hashCode(value) + seed);
    }

    /**
     * Same combination using String.hashCode; a null value throws NullPointerException.
     */
    public static int combineHashString(int seed, int prime, String value) {
        return prime * (value.hashCode() + seed);
    }

    /**
     * Appends str and then the number to the caller's builder, so sb itself is changed. It returns
     * the whole contents, including anything the builder held before.
     */
    public static String appendKeyAndValue(int i2, String str, StringBuilder sb) {
        sb.append(str);
        sb.append(i2);
        return sb.toString();
    }

    public static String concatLong(String str, long j) {
        return new StringBuilder(str).append(j).toString();
    }

    /**
     * Returns the builder rather than a String so callers can keep appending, as readNumber and
     * parseDouble do with the reader path.
     */
    public static StringBuilder concat3(String str, String str1, String str2) {
        return new StringBuilder(str).append(str1).append(str2);
    }

    public static StringBuilder concat5(String str, String str1, String str2, String str3, String str4) {
        return new StringBuilder(str).append(str1).append(str2).append(str3).append(str4);
    }

    /**
     * Runs AppConstants.validate on each argument in the order max, width, depth, count, total; if
     * one check throws, the later ones do not run.
     */
    public static void validateAll(int max, int width, int depth, int count, int total) {
        AppConstants.validate(max);
        AppConstants.validate(width);
        AppConstants.validate(depth);
        AppConstants.validate(count);
        AppConstants.validate(total);
    }

    /**
     * Stores a under first and b under second, boxed as Integer in a raw map, replacing earlier
     * entries. If first equals second, b overwrites a.
     */
    public static void putPair(int a, HashMap map, String first, int b, String second) {
        map.put(first, a);
        map.put(second, b);
    }

    /**
     * target is Logger.log's first argument and prefix followed by number its second, e.g.
     * ("count=", 3, t) logs "count=3" with t first.
     */
    public static void logFormatted(String prefix, int number, String target) {
        Logger.log(target, new StringBuilder(prefix).append(number).toString());
    }

    /**
     * Each key maps to an immutable one-element list; if a equals b, the list for second replaces
     * the one for first.
     */
    public static void putSingletonLists(String first, SparseArray sparseArray, int a, String second, int b) {
        sparseArray.put(a, Collections.singletonList(first));
        sparseArray.put(b, Collections.singletonList(second));
    }

    /**
     * Logs str followed by str2, with str3 as Logger.log's first argument.
     */
    public static void logConcat(String str, String str2, String str3) {
        Logger.log(str3, new StringBuilder(str).append(str2).toString());
    }

    /**
     * Codes 1 to 6 map to phase names. Any other code returns the four-letter string "null", not a
     * null reference.
     */
    public static String getPhaseName(int value) {
        switch (value) {
            case 1:
                return "INITIALIZE";
            case 2:
                return "RESOURCE_CACHE";
            case 3:
                return "DATA_CACHE";
            case 4:
                return "SOURCE";
            case 5:
                return "ENCODE";
            case 6:
                return "FINISHED";
            default:
                return "null";
        }
    }

    /**
     * Unknown codes here also yield the string "null".
     */
    public static String getPriorityName(int value) {
        switch (value) {
            case 1:
                return "HIGH";
            case 2:
                return "MEDIUM";
            case 3:
                return "LOW";
            case 4:
                return "UNKNOWN";
            default:
                return "null";
        }
    }

    /**
     * Only codes 1 and 2 have names; anything else gives the string "null", as in the lookups
     * above.
     */
    public static String getProtocolName(int value) {
        switch (value) {
            case 1:
                return "TLS";
            case 2:
                return "PLAINTEXT";
            default:
                return "null";
        }
    }

    public static String getDirectionName(int value) {
        switch (value) {
            case 1:
                return "INBOUND";
            case 2:
                return "OUTBOUND";
            default:
                return "null";
        }
    }

    /**
     * Maps each known error name to 1 through 37 in declaration order, using sequential equals
     * checks. An unknown name goes to ErrorReporter.fail with the enum-constant message prefix,
     * and a null name goes to ErrorReporter.warn. If that call returns, the result is 0, which no
     * known name uses.
     */
    public static int getErrorCode(String name) {
        if (name != null) {
            if (name.equals("ERROR_INVALID_CUSTOM_TOKEN")) {
                return 1;
            }
            if (name.equals("ERROR_CUSTOM_TOKEN_MISMATCH")) {
                return 2;
            }
            if (name.equals("ERROR_INVALID_CREDENTIAL")) {
                return 3;
            }
            if (name.equals("ERROR_INVALID_EMAIL")) {
                return 4;
            }
            if (name.equals("ERROR_WRONG_PASSWORD")) {
                return 5;
            }
            if (name.equals("ERROR_USER_MISMATCH")) {
                return 6;
            }
            if (name.equals("ERROR_REQUIRES_RECENT_LOGIN")) {
                return 7;
            }
            if (name.equals("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL")) {
                return 8;
            }
            if (name.equals("ERROR_EMAIL_ALREADY_IN_USE")) {
                return 9;
            }
            if (name.equals("ERROR_CREDENTIAL_ALREADY_IN_USE")) {
                return 10;
            }
            if (name.equals("ERROR_USER_DISABLED")) {
                return 11;
            }
            if (name.equals("ERROR_USER_TOKEN_EXPIRED")) {
                return 12;
            }
            if (name.equals("ERROR_USER_NOT_FOUND")) {
                return 13;
            }
            if (name.equals("ERROR_INVALID_USER_TOKEN")) {
                return 14;
            }
            if (name.equals("ERROR_OPERATION_NOT_ALLOWED")) {
                return 15;
            }
            if (name.equals("ERROR_TOO_MANY_REQUESTS")) {
                return 16;
            }
            if (name.equals("ERROR_WEAK_PASSWORD")) {
                return 17;
            }
            if (name.equals("ERROR_EXPIRED_ACTION_CODE")) {
                return 18;
            }
            if (name.equals("ERROR_INVALID_ACTION_CODE")) {
                return 19;
            }
            if (name.equals("ERROR_INVALID_MESSAGE_PAYLOAD")) {
                return 20;
            }
            if (name.equals("ERROR_INVALID_RECIPIENT_EMAIL")) {
                return 21;
            }
            if (name.equals("ERROR_INVALID_SENDER")) {
                return 22;
            }
            if (name.equals("ERROR_MISSING_EMAIL")) {
                return 23;
            }
            if (name.equals("ERROR_MISSING_PASSWORD")) {
                return 24;
            }
            if (name.equals("ERROR_MISSING_PHONE_NUMBER")) {
                return 25;
            }
            if (name.equals("ERROR_INVALID_PHONE_NUMBER")) {
                return 26;
            }
            if (name.equals("ERROR_MISSING_VERIFICATION_CODE")) {
                return 27;
            }
            if (name.equals("ERROR_INVALID_VERIFICATION_CODE")) {
                return 28;
            }
            if (name.equals("ERROR_MISSING_VERIFICATION_ID")) {
                return 29;
            }
            if (name.equals("ERROR_INVALID_VERIFICATION_ID")) {
                return 30;
            }
            if (name.equals("ERROR_RETRY_PHONE_AUTH")) {
                return 31;
            }
            if (name.equals("ERROR_SESSION_EXPIRED")) {
                return 32;
            }
            if (name.equals("ERROR_QUOTA_EXCEEDED")) {
                return 33;
            }
            if (name.equals("ERROR_APP_NOT_AUTHORIZED")) {
                return 34;
            }
            if (name.equals("ERROR_API_NOT_AVAILABLE")) {
                return 35;
            }
            if (name.equals("ERROR_WEB_CONTEXT_CANCELED")) {
                return 36;
            }
            if (name.equals("ERROR_UNKNOWN")) {
                return 37;
            }
            ErrorReporter.fail("No enum constant com.firebase.ui.auth.util.FirebaseAuthError.".concat(name));
        } else {
            ErrorReporter.warn("Name is null");
        }
        return 0;
    }

    // Rethrows any throwable without requiring it to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is rethrown unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) where a statement
        // must end.
        throw (T) thrown;
    }
}
