package com.belrozo.thorbadriver.Model;

/**
 * Only named as a type; no code reads or writes its contents.
 */
public class Steps {
}
