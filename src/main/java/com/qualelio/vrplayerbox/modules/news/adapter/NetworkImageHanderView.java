/*
 * Declares an empty deprecated class with no fields or methods.
 */
package com.qualelio.vrplayerbox.modules.news.adapter;

@Deprecated
 public class NetworkImageHanderView   {

}
