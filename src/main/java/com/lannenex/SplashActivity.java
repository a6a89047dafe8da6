/*
 * Shows a fullscreen splash while it fetches the site's mobile menu, decides from the menu whether
 * the user is logged in, then hands over to MainActivity. MenuDataTask fetches the menu in the
 * background. LoadMenuDataTask interprets the result on the main thread and writes MainActivity's
 * static isLoggedIn and userName before starting MainActivity. Every outcome, including a network
 * error, starts MainActivity and finishes the splash.
 */
package com.lannenex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashActivity extends Activity {
    private static int SPLASH_TIME_OUT = 2000;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        new LoadMenuDataTask().execute();
    }

    /**
     * Gets the site's menu with the WebView's cookies; MainActivity loads it this way too.
     */
    static class MenuDataTask extends AsyncTask<Void, Void, String> {

        /**
         * Returns the response body. It returns null when the URL, the connection or the read
         * fails, or when the WebView holds no cookies for baseUrl, and onPostExecute treats null
         * as logged out.
         */
        protected String doInBackground(Void... params) {
            URL url = null;
            try {
                url = new URL(MainActivity.baseUrl + "mobile/menu");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>");

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // Installs a new java.net cookie manager as the process default on every run,
            // replacing any earlier default handler.
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);

            android.webkit.CookieManager webViewCookieManager = android.webkit.CookieManager.getInstance();
            // The WebView's cookie string for baseUrl is copied into the Cookie header, so the
            // request uses the same session as the web pages.
            String storedCookies = webViewCookieManager.getCookie(MainActivity.baseUrl);
            if (storedCookies == null) {
                return null;
            }

            urlConnection.setRequestProperty("Cookie", storedCookies);

            StringBuffer buffer = new StringBuffer();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String inputLine;
                // Lines are joined without separators, which is enough for a JSON body.
                while ((inputLine = in.readLine()) != null)
                    buffer.append(inputLine);

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                urlConnection.disconnect();
            }

            return buffer.toString();
        }
    }

    private class LoadMenuDataTask extends MenuDataTask {

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                MainActivity.isLoggedIn = false;
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                return;
            }

            JSONArray jsonArray = new JSONArray();
            String userProfileUrl = "";
            try {
                // The body may be any JSON value, but only an array is used, and its first item
                // must carry the profile url. Unparsable text or a non-array value leaves
                // jsonArray empty or userProfileUrl blank, and the user counts as logged out.
                Object json = new JSONTokener(result).nextValue();
                if (json.getClass() == JSONArray.class) {
                    jsonArray = (JSONArray)json;
                    JSONObject profileMenuItem = jsonArray.getJSONObject(0);
                    userProfileUrl = profileMenuItem.getString("url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsonArray.length() != 0 && !userProfileUrl.equals("")) {
                // Derives the user name from the profile path. For example, "/profile/alice"
                // becomes "users/alice" and then "alice".
                MainActivity.userName = userProfileUrl.replace("/profile", "users").replace("users/", "");
                MainActivity.isLoggedIn = true;

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                MainActivity.isLoggedIn = false;

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
