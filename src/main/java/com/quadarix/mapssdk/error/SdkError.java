/*
 * Defines the SDK's numeric error codes and a mutable error value that holds a code, an optional
 * message and an optional HTTP status. Constructors that take only a code fill the message from
 * getErrorCode. That method returns the constant's name only while Logger.isDebugMode() is true,
 * and an empty string otherwise. The list constructor merges several errors into one message by
 * calling asString on each entry, one entry per line. toString and asString format the same three
 * fields, and both use getErrorCode to decide whether the message only repeats the code's name.
 * Success is represented by NO_ERROR, which is null, so callers test for null rather than for a
 * code.
 */
package com.quadarix.mapssdk.error;

import android.text.TextUtils;

import com.quadarix.mapssdk.Logger;

import java.util.List;

/**
 * Fields are public and mutable, and every public constructor sets code. A status of 0 is what
 * both formatting methods treat as having no HTTP status.
 */
@SuppressWarnings("WeakerAccess")
public class SdkError {
    //Successful error
    public static final SdkError NO_ERROR = null;

    /**
     * Codes fall into bands: 10 to 100 for general and API key errors, 1000 to 1037 for data
     * loading, 2001 to 2010 for floor tiles, 3001 to 3008 for routing, and 4000 for the image
     * provider. Each new constant also needs a case in getErrorCode, or its debug text comes from
     * the default branch.
     */
    public static final int NETWORK_ERROR = 10;
    public static final int UNKNOWN_ERROR = 20;
    public static final int PARSE_ERROR   = 21;

    //API-Key related errors
    public static final int INVALID_API_KEY = 100;


    /**
     * General synchronization error codes for the {@code DataLoader}.
     */
    //Data loader for Solution
    public static final int DATALOADER_SYNC_MULTI                       = 1000;
    /**
     * The value above, 1000, has no case in getErrorCode, so its debug name is "-Unknown error
     * code - 1000". With the list constructor the message is the joined list, so toString in debug
     * mode reads "code= -Unknown error code - 1000, " followed by that list.
     */
    public static final int DATALOADER_SOLUTION_NETWORK_ERROR           = 1001;
    public static final int DATALOADER_SOLUTION_OFFLINE_DATA_NOT_FOUND  = 1002;
    public static final int DATALOADER_APPCONFIG_NETWORK_ERROR          = 1003;
    public static final int DATALOADER_APPCONFIG_OFFLINE_DATA_NOT_FOUND = 1004;
    public static final int DATALOADER_APPCONFIG_UNKNOWN_ERROR          = 1006;
    public static final int DATALOADER_VENUES_NETWORK_ERROR             = 1007;
    public static final int DATALOADER_VENUES_OFFLINE_DATA_NOT_FOUND    = 1008;
    public static final int DATALOADER_BUILDINGS_NETWORK_ERROR          = 1009;
    public static final int DATALOADER_BUILDINGS_OFFLINE_DATA_NOT_FOUND = 1010;
    public static final int DATALOADER_CATEGORIES_NETWORK_ERROR         = 1011;
    public static final int DATALOADER_CATEGORIES_OFFLINE_DATA_NOT_FOUND= 1012;
    public static final int DATALOADER_LOCATIONS_NETWORK_ERROR          = 1013;
    public static final int DATALOADER_LOCATIONS_OFFLINE_DATA_NOT_FOUND = 1015;
    public static final int DATALOADER_LOCATIONS_OFFLINE_LOCATION_ID_NOT_FOUND = 1016;
    public static final int DATALOADER_LOCATIONS_ONLINE_QUERY_UNKNOWN_ERROR= 1017;
    public static final int DATALOADER_LOCATIONS_ILOAD_DATA_NOT_FOUND   = 1018;
    public static final int DATALOADER_LOCATIONS_ILOAD_UNKNOWN_ERROR    = 1019;
    public static final int DATALOADER_LOCATIONS_ILOAD_PARSE_ERROR      = 1020;
    public static final int DATALOADER_LOCATIONS_ILOAD_LOCATION_LIST_ERROR = 1021;


    public static final int DATALOADER_GRAPHS_NETWORK_ERROR = 1022;
    public static final int DATALOADER_GRAPHS_OFFLINE_DATA_NOT_FOUND = 1023;

    // data loader for QuadaRix Gateway
    public static final int DATALOADER_GATEWAY_NETWORK_ERROR    = 1024;

    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_ERROR      = 1025;
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_NOURL_ERROR = 1026;
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_NULLBMP_ERROR = 1027;
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_NO_ICON_URL_ERROR = 1028;
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_SAME_ICON_URL_WARN = 1029;
    public static final int DATALOADER_LOCDISPRULE_GETICON_NO_ICON_URL_ERROR = 1030;

    /***********************************************************************************************
     * Data loader for PushMessages
     */
    public static final int DATALOADER_PUSH_MESSAGES_UNKOWN_ERROR = 1031;
    public static final int DATALOADER_PUSH_MESSAGES_NOT_MODIFIED = 1032;
    public static final int DATALOADER_PUSH_MESSAGES_NO_NETWORK_ERROR = 1033;

    /**
     * Codes 1034 and 1035 have no case in getErrorCode, so in debug mode a code-only error built
     * with either of them stores "-Unknown error code - 1034" or "-Unknown error code - 1035".
     */
    public static final int DATALOADER_LOCDISPRULE_ICONLOAD_IMAGE_EXT_NOT_SUPPORTED_ERROR = 1034;
    public static final int DATALOADER_SOLUTION_UNKNOWN_ERROR = 1035;

    /***********************************************************************************************
     * PushMessages
     */
    public static final int DATALOADER_PUSH_MESSAGES_NETWORK_ERROR = 1036;
    /**
     * Codes 1036 and 1037 also fall to getErrorCode's default branch, for example "-Unknown error
     * code - 1036".
     */
    public static final int DATALOADER_PUSH_MESSAGES_OFFLINE_DATA_NOT_FOUND = 1037;

    /**
     * General error codes for the {@code ImageProvider}.
     */
    public static final int IMAGEPROVIDER_UNKNOWN_ERROR = 4000;


    /**
     * Store errors for the FloorTiles classes
     */
    public static final int FLOORTILES_ERROR_1                                   = 2001;
    public static final int FLOORTILES_ERROR_2                                   = 2002;
    public static final int FLOORTILES_HTTP_NOT_MODIFIED                         = 2003;
    public static final int FLOORTILES_HTTP_ERROR                                = 2004;
    public static final int FLOORTILES_ERROR_4                                   = 2005;
    public static final int FLOORTILES_EXTRACT_CANCELED                          = 2006;
    public static final int FLOORTILES_EXTRACT_ABORTED                           = 2007;
    public static final int FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_NOT_MODIFIED = 2008;
    public static final int FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_ERROR       = 2009;
    public static final int FLOORTILES_CHECK_FOR_UPDATES_PARSE_ERROR             = 2010;


    /**
     * General error codes for routing
     */
    public static final int ROUTING_NETWORK_ERROR                                = 3001;
    public static final int ROUTING_UNKNOWN_ERROR                                = 3002;
    public static final int ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA             = 3003;
    public static final int ROUTING_OFF_NETWORK_CANNOT_CALCULATE_INTERNAL_ROUTE = 3004;
    public static final int ROUTING_OFF_NETWORK_CANNOT_CREATE_INTERNAL_ROUTE    = 3005;
    public static final int ROUTING_ROUTE_NOT_FOUND                             = 3006;
    public static final int ROUTING_EITHER_ORIGIN_OR_DESTINATION_IS_NULL        = 3007;
    public static final int ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR              = 3008;



    /**
     * HTTP status (if applicable)
     */
    public int status = 0;

    /**
     * Detailed error message (if applicable)
     */
    public String message = "";

    /**
     * Error code (shared among all SDK errors)
     */
    public int code = 0;


    /**
     * Creates a new {@code SdkError} using the specified error code.
     * @param code  the error code
     */
    public SdkError(int code) {
        // The message is looked up once, at construction. A code-only error made outside debug
        // mode therefore keeps "" even if debug mode is on when it is later printed. Status stays
        // 0, so no HTTP suffix is added.
        this.code    = code;
        this.message = getErrorCode(code);
    }

    /**
     * Creates a new {@code SdkError} using the specified error code and HTTP status.
     *
     * @param code    the error code
     * @param status  the HTTP status
     */
    public SdkError(int code, int status) {
        this.code    = code;
        this.message = getErrorCode(code);
        // Uses the same message lookup as the code-only constructor. A non-zero status appends ",
        // (HTTP)status= N" in both asString and toString.
        this.status  = status;
    }

    /**
     * Creates a new {@code SdkError} using the specified error code and message.
     *
     * @param code    the error code
     * @param message  the error message
     */
    public SdkError(int code, String message) {
        this.code    = code;
        // The message is stored as given and may be empty or null. In debug mode the formatting
        // methods then put the code name first; for example, code 3006 with "timeout" gives "code=
        // ROUTING_ROUTE_NOT_FOUND, timeout" from toString.
        this.message = message;
    }

    /**
     * Creates a new {@code SdkError} using the specified error code, message and HTTP status.
     *
     * @param code    the error code
     * @param message  the error message
     * @param status  the HTTP status
     */
    public SdkError(int code, String message, int status) {
        this.code    = code;
        this.message = message;
        this.status  = status;
    }

    /**
     * Folds several errors into one; code is whatever summary code the caller passes. errorList
     * must be non-null and contain no null entries, because isEmpty and asString are called on
     * them directly. Status is left at 0.
     */
    public SdkError(int code, List<SdkError> errorList) {
        this.code = code;
        if (!errorList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int size = errorList.size();
            for (int i = 0; i < size; i++) {
                // A newline goes before every entry, so the message starts with '\n', and an entry
                // with code 0 adds an empty line. For example, entries new SdkError(1001) and new
                // SdkError(1003) in debug mode give
                // "\nDATALOADER_SOLUTION_NETWORK_ERROR\nDATALOADER_APPCONFIG_NETWORK_ERROR".
                sb.append('\n');
                sb.append(errorList.get(i).asString());
            }
            message = sb.toString();
        } else {
            // An empty list still produces a non-empty message.
            message = "Empty error list?";
        }
    }

    /**
     * Leaves all three fields at their defaults (code 0, message "", status 0) and can only be
     * called from within this class.
     */
    private SdkError() { }

    /**
     * Formats one entry for the list constructor. Unlike toString, it does not check debug mode
     * itself; debug mode only affects it through getErrorCode.
     */
    private String asString() {
        // Code 0 is treated as carrying nothing, so it yields "" whatever the message or status.
        if (code == 0) {
            return "";
        }

        String str;
        // If the message only repeats the code's name, ignoring case, it is printed once; in debug
        // mode, new SdkError(1001) formats as "DATALOADER_SOLUTION_NETWORK_ERROR". Outside debug
        // mode getErrorCode returns "", so a non-empty message never matches and the next branch
        // prints "code=, <message>".
        if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase( getErrorCode( code))) {
            str = message;
        } else if (!TextUtils.isEmpty(message)) {
            str = "code=" + getErrorCode(code) + ", " + message;
        } else {
            // With an empty or null message only the code name is printed, which outside debug
            // mode is just "code=".
            str = "code=" + getErrorCode(code);
        }
        if (status != 0) {
            str += ", (HTTP)status= " + status;
        }
        return str;
    }

    /**
     * Maps a code to its constant's name for debug output. Outside debug mode every code, known or
     * not, maps to "", which is why code-only constructors then store an empty message.
     */
    private static String getErrorCode(int code) {
        if (Logger.isDebugMode()) {
            switch (code) {
                case   NETWORK_ERROR: return "NETWORK_ERROR";
                case UNKNOWN_ERROR: return "UNKNOWN_ERROR";
                case  PARSE_ERROR: return "PARSE_ERROR";
                case INVALID_API_KEY: return "INVALID_API_KEY";
                case DATALOADER_SOLUTION_NETWORK_ERROR: return "DATALOADER_SOLUTION_NETWORK_ERROR";
                case DATALOADER_SOLUTION_OFFLINE_DATA_NOT_FOUND: return "DATALOADER_SOLUTION_OFFLINE_DATA_NOT_FOUND";
                case DATALOADER_APPCONFIG_NETWORK_ERROR: return "DATALOADER_APPCONFIG_NETWORK_ERROR";
                case DATALOADER_APPCONFIG_OFFLINE_DATA_NOT_FOUND: return "DATALOADER_APPCONFIG_OFFLINE_DATA_NOT_FOUND";
                case DATALOADER_APPCONFIG_UNKNOWN_ERROR: return "DATALOADER_APPCONFIG_UNKNOWN_ERROR";
                case DATALOADER_VENUES_NETWORK_ERROR: return "DATALOADER_VENUES_NETWORK_ERROR";
                case DATALOADER_VENUES_OFFLINE_DATA_NOT_FOUND: return "DATALOADER_VENUES_OFFLINE_DATA_NOT_FOUND";
                case DATALOADER_BUILDINGS_NETWORK_ERROR: return "DATALOADER_BUILDINGS_NETWORK_ERROR";
                case DATALOADER_BUILDINGS_OFFLINE_DATA_NOT_FOUND: return "DATALOADER_BUILDINGS_OFFLINE_DATA_NOT_FOUND";
                case DATALOADER_CATEGORIES_NETWORK_ERROR: return "DATALOADER_CATEGORIES_NETWORK_ERROR";
                case DATALOADER_CATEGORIES_OFFLINE_DATA_NOT_FOUND: return "DATALOADER_CATEGORIES_OFFLINE_DATA_NOT_FOUND";
                case DATALOADER_LOCATIONS_NETWORK_ERROR: return "DATALOADER_LOCATIONS_NETWORK_ERROR";
                case DATALOADER_LOCATIONS_OFFLINE_DATA_NOT_FOUND: return "DATALOADER_LOCATIONS_OFFLINE_DATA_NOT_FOUND";
                case DATALOADER_LOCATIONS_OFFLINE_LOCATION_ID_NOT_FOUND: return "DATALOADER_LOCATIONS_OFFLINE_LOCATION_ID_NOT_FOUND";
                case DATALOADER_LOCATIONS_ONLINE_QUERY_UNKNOWN_ERROR: return "DATALOADER_LOCATIONS_ONLINE_QUERY_UNKNOWN_ERROR";
                case DATALOADER_LOCATIONS_ILOAD_DATA_NOT_FOUND: return "DATALOADER_LOCATIONS_ILOAD_DATA_NOT_FOUND";
                case DATALOADER_LOCATIONS_ILOAD_UNKNOWN_ERROR: return "DATALOADER_LOCATIONS_ILOAD_UNKNOWN_ERROR";
                case DATALOADER_LOCATIONS_ILOAD_PARSE_ERROR: return "DATALOADER_LOCATIONS_ILOAD_PARSE_ERROR";
                case DATALOADER_LOCATIONS_ILOAD_LOCATION_LIST_ERROR: return "DATALOADER_LOCATIONS_ILOAD_LOCATION_LIST_ERROR";
                case DATALOADER_GRAPHS_NETWORK_ERROR: return "DATALOADER_GRAPHS_NETWORK_ERROR";
                case DATALOADER_GRAPHS_OFFLINE_DATA_NOT_FOUND: return "DATALOADER_GRAPHS_OFFLINE_DATA_NOT_FOUND";
                case DATALOADER_GATEWAY_NETWORK_ERROR: return "DATALOADER_GATEWAY_NETWORK_ERROR";
                case DATALOADER_LOCDISPRULE_ICONLOAD_ERROR: return "DATALOADER_LOCDISPRULE_ICONLOAD_ERROR";
                case DATALOADER_LOCDISPRULE_ICONLOAD_NOURL_ERROR: return "DATALOADER_LOCDISPRULE_ICONLOAD_NOURL_ERROR";
                case DATALOADER_LOCDISPRULE_ICONLOAD_NULLBMP_ERROR: return "DATALOADER_LOCDISPRULE_ICONLOAD_NULLBMP_ERROR";
                case DATALOADER_LOCDISPRULE_ICONLOAD_NO_ICON_URL_ERROR: return "DATALOADER_LOCDISPRULE_ICONLOAD_NO_ICON_URL_ERROR";
                case DATALOADER_LOCDISPRULE_ICONLOAD_SAME_ICON_URL_WARN: return "DATALOADER_LOCDISPRULE_ICONLOAD_SAME_ICON_URL_WARN";
                case DATALOADER_LOCDISPRULE_GETICON_NO_ICON_URL_ERROR: return "DATALOADER_LOCDISPRULE_GETICON_NO_ICON_URL_ERROR";
                case DATALOADER_PUSH_MESSAGES_UNKOWN_ERROR: return "DATALOADER_PUSH_MESSAGES_UNKOWN_ERROR";
                case DATALOADER_PUSH_MESSAGES_NOT_MODIFIED: return "DATALOADER_PUSH_MESSAGES_NOT_MODIFIED";
                case DATALOADER_PUSH_MESSAGES_NO_NETWORK_ERROR: return "DATALOADER_PUSH_MESSAGES_NO_NETWORK_ERROR";
                case IMAGEPROVIDER_UNKNOWN_ERROR: return "IMAGEPROVIDER_UNKNOWN_ERROR";
                case FLOORTILES_ERROR_1: return "FLOORTILES_ERROR_1";
                case FLOORTILES_ERROR_2: return "FLOORTILES_ERROR_2";
                case FLOORTILES_HTTP_NOT_MODIFIED: return "FLOORTILES_HTTP_NOT_MODIFIED";
                case FLOORTILES_HTTP_ERROR: return "FLOORTILES_HTTP_ERROR";
                case FLOORTILES_ERROR_4: return "FLOORTILES_ERROR_4";
                case FLOORTILES_EXTRACT_CANCELED: return "FLOORTILES_EXTRACT_CANCELED";
                case FLOORTILES_EXTRACT_ABORTED: return "FLOORTILES_EXTRACT_ABORTED";
                case FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_NOT_MODIFIED: return "FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_NOT_MODIFIED";
                case FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_ERROR: return "FLOORTILES_CHECK_FOR_UPDATES_HTTP_STATUS_ERROR";
                case FLOORTILES_CHECK_FOR_UPDATES_PARSE_ERROR: return "FLOORTILES_CHECK_FOR_UPDATES_PARSE_ERROR";
                case ROUTING_NETWORK_ERROR: return "ROUTING_NETWORK_ERROR";
                case ROUTING_UNKNOWN_ERROR: return "ROUTING_UNKNOWN_ERROR";
                case ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA: return "ROUTING_OFF_NETWORK_AND_NO_OFFLINE_DATA";
                case ROUTING_OFF_NETWORK_CANNOT_CALCULATE_INTERNAL_ROUTE: return "ROUTING_OFF_NETWORK_CANNOT_CALCULATE_INTERNAL_ROUTE";
                case ROUTING_OFF_NETWORK_CANNOT_CREATE_INTERNAL_ROUTE: return "ROUTING_OFF_NETWORK_CANNOT_CREATE_INTERNAL_ROUTE";
                case ROUTING_ROUTE_NOT_FOUND: return "ROUTING_ROUTE_NOT_FOUND";
                case ROUTING_EITHER_ORIGIN_OR_DESTINATION_IS_NULL: return "ROUTING_EITHER_ORIGIN_OR_DESTINATION_IS_NULL";
                case ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR: return "ROUTING_DISTANCE_MATRIX_RESPONSE_ERROR";
                // Codes without a case print their number; for example, 9999 gives "-Unknown error
                // code - 9999".
                default:
                    return "-Unknown error code - " + code;
            }
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        // Outside debug mode, or when code is 0, this falls back to Object.toString (class name
        // and hash code) and hides code, message and status.
        if (Logger.isDebugMode() && code != 0) {
            String str;
            // Uses the same duplicate-name check as asString, but an empty message is still
            // appended after ", " (a null message prints as "null"), and the label is "code= "
            // with a space.
            if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase(getErrorCode(code))) {
                str = message;
            } else {
                str = "code= " + getErrorCode(code) + ", " + message;
            }
            if (status != 0) {
                str += ", (HTTP)status= " + status;
            }
            return str;
        } else {
            return super.toString();
        }
    }

}
