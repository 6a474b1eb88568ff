// Stand-in for the Firebase Realtime Database (not available here): the whole tree is the JSON
// file firebase-database.json (stubs/, on the class path), read once, with ${content_server_url}
// replaced by that setting (the content stand-in's base URL); references deliver the node at
// their path.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Scanner;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final JsonElement root;

    private FirebaseDatabase(JsonElement root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try (Scanner scanner = new Scanner(
                    FirebaseDatabase.class.getResourceAsStream("/firebase-database.json"), "UTF-8").useDelimiter("\\A")) {
                String text = scanner.next().replace("${content_server_url}", System.getProperty("content_server_url", ""));
                instance = new FirebaseDatabase(JsonParser.parseString(text));
            } catch (Exception e) {
                throw new IllegalStateException("firebase-database.json not readable", e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
