package com.mibelor.maid;

/** The app's own statistics server, used when no stat host was configured. */
public class ServerConfig {
    public static final String BASE_URL = "http://folder.example";
    public static String baseUrl = BASE_URL;
}
