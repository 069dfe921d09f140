/*
 * Holds one bookmarked workout's id, name, image URL and directions, in the same order as the
 * columns of a bookmarks row.
 */
package com.lannera.workoutsforwomen;

/** One bookmarked workout as DatabaseHandler stores it. */
public class Contact {
    int id;
    String name, imageurl, directions;

    public Contact(int id, String name, String imageurl, String directions) {
        this.id = id;
        this.name = name;
        this.imageurl = imageurl;
        this.directions = directions;
    }
}
