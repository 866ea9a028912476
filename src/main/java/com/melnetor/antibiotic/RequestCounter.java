package com.melnetor.antibiotic;

/**
 * Ids for Samsung purchase requests; raised before each request, so no id is used twice.
 */
final class RequestCounter {
	static int requestId;
}
