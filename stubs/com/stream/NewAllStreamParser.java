// Stand-in for the stream parser library's NewAllStreamParser (no registry serves it): the app only constructs it.
package com.stream;

public class NewAllStreamParser {
	public NewAllStreamParser() {
	}
}
