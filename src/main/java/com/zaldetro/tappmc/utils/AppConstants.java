/*
 * Gathers the server endpoint URLs, the saved-setting key names and the game phase ids as static
 * constants. Each URL is fixed once, when the class loads, from BASE_URL. The list URLs end in a
 * query parameter and "=", so callers append only the id value.
 */
package com.zaldetro.tappmc.utils;

public class AppConstants {

    /**
     * Every URL below is appended to this base, so it must keep its trailing slash. The system
     * property tappmc.baseUrl points the app at another server.
     */
    public static final String BASE_URL = System.getProperty("tappmc.baseUrl", "https://www.service.example/App/");
    public static final String LOGIN_URL = BASE_URL + "TappApp/login.htm";

    /**
     * The caller appends the employee id straight after "employeeId=", for example
     * BUILDING_LIST_URL + id.
     */
    public static final String BUILDING_LIST_URL = BASE_URL + "TappApp/buildingList.htm?employeeId=";
    public static final String GET_GAME_LIST_URL = BASE_URL + "TappApp/getGameList.htm?buildingId=";
    public static final String CREATE_GAME_URL = BASE_URL + "TappApp/createGame.htm";
    public static final String UPDATE_GAME_URL = BASE_URL + "TappApp/updateGame.htm";
    public static final String DELETE_GAME_URL = BASE_URL + "TappApp/deleteGame.htm";

    public static final String FORGOT_PASSWORD_URL = BASE_URL + "TappApp/forgotPassword.htm";


    public static final String pref_name = "PrefTappMc";

    /**
     * Some key strings differ from their field names (pBuildingId holds "pbId"), and code that
     * reads by key depends on these strings.
     */
    public static final String pEmployeeId = "pEmployeeId";
    public static final String pUserName = "userName";
    public static final String pPassword = "password";
    public static final String pBuildingId = "pbId";
    public static final String pBuildingName = "pbName";
    public static final String pTimezone = "pTimezone";


    /**
     * Phase ids are Strings, so compare them with equals rather than ==.
     */
    public static final String ID_TAPP_APP_GAME_CREATED_PHASE = "60907";
    public static final String ID_TAPP_APP_GAME_STARTED_PHASE = "60908";
    public static final String ID_TAPP_APP_GAME_TARGET_ARCHIVED_PHASE = "60909";
    public static final String ID_TAPP_APP_GAME_TERMINATED_PHASE = "60910";
    public static final String ID_TAPP_APP_GAME_TARGET_NOT_ARCHIVED_PHASE = "60911";
    public static final String ID_TAPP_APP_GAME_DELETED_PHASE = "60912";


}
