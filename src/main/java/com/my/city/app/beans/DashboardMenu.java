package com.my.city.app.beans;

/**
 * A menu entry as the home dashboard shows it.
 */
public class DashboardMenu extends Menus {
}
