/*
 * Stand-in for the Samsung in-app purchase SDK ("plasma"), under the shortened names the project
 * calls (com.samsungapps.plasma.ac, ad, aj, ak). That SDK is not on any package registry, so these
 * classes are written from the project's calls alone, with only the members it uses. Nothing is
 * bought: a purchase request is answered unpaid unless a test calls ac.setAnswerPaid(true).
 */
package com.samsungapps.plasma;

/**
 * Item data; the project reads none of it.
 */
public class aj {
}
