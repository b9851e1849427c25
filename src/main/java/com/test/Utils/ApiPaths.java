/*
 * Relative endpoint paths that ApiClient joins to its baseUrl, plus absolute host strings. All are
 * public and non-final, so other code can repoint them at run time.
 */
package com.test.Utils;

public class ApiPaths {
    public static String defaultFeedPath =  "globalrhymes?category=0";
    public static String feedPath =  "api/v1/getfeed";
    public static String videoFeedPath =  "api/v1/getvideofeed";
    public static String signupPath =  "api/v1/signupuser";
    public static String createYoutubeVideoPath =  "api/v1/createyoutubevideo";
    public static String createQuestionPath =  "api/v1/createquestion";
    public static String createAnswerPath =  "api/v1/createanswer";
    public static String postFeedPath =  "api/v1/getpostfeed";
    public static String profilePath =  "api/v1/profile/";
    public static String editProfilePath =  "api/v1/editprofile";
    public static String logoutPath =  "api/v1/logout";
    public static String saveImagePath =  "api/v1/saveimage";
    public static String saveUserImagePath =  "api/v1/saveuserimage";
    /**
     * The search paths end in "query=", so a term appended to them becomes the query value;
     * resolveUrl encodes only # and spaces in it.
     */
    public static String snippetSearchPath =  "api/v1/ssearch?query=";
    public static String questionSearchPath =  "api/v1/qsearch?query=";
    public static String videoSearchPath =  "api/v1/vsearch?query=";
    public static String userSearchPath =  "api/v1/usearch?query=";
    public static String authConfigPath =  "api/v1/authconfig";
    // hosts: settings, pointed elsewhere by the host program (tests, the start)
    public static String youtubeHost =  "https://www.googleapis.com/";
    public static String mediaHost =  "https://media.example/";

    static {
        // Static initialisers run in textual order after the field initialisers above, so
        // defaultFeedPath ends up as "api/v1/getvideofeed" and its literal value is never read.
        defaultFeedPath = videoFeedPath;
    }
}
