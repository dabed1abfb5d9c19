// Stand-in for Realtime Database's DatabaseReference, which the app declares as a field type only.
package com.google.firebase.database;

public class DatabaseReference {
}
