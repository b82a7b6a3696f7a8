// Stand-in for the Facebook SDK: the method of a graph request.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
