package com.zalvevik.app713744883.activities;

/**
 * The filter screen of filter version "filter_v1.0" (ProductActivity, request 101). It takes and
 * returns the same extras as FilterActivity3, whose screen it shows.
 */
public class FilterActivity2 extends FilterActivity3 {
}
