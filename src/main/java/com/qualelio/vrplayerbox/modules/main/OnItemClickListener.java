/*
 * Implementations receive the Item a user clicked.
 */
package com.qualelio.vrplayerbox.modules.main;

public interface OnItemClickListener{
    public void click(Item item);
}
