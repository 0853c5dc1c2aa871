/*
 * Declares an empty TabMenu class with no fields or methods.
 */
package com.jalnovo.app.hrxt;

public class TabMenu {
}
