/*
 * Chosen when the database is built; MEMORY makes DbHelper pass a null file name.
 */
package com.apptimize;

// Where the SDK's database lives: in a file of the app, or in memory only (gone when the process ends).
enum DatabaseType {
    FILE,
    MEMORY
}
