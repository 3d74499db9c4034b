package app.markup;

/**
 * A NamespaceScope binds a prefix to a namespace uri and is chained to the
 * enclosing scope, so lookups fall back to the outer scopes.
 */

public class NamespaceScope {
	String uri, prefix;
	NamespaceScope parent;

	/**
	 * The root scope has no parent and binds the empty prefix to the empty uri.
	 */
	public static final NamespaceScope ROOT = new NamespaceScope(null, "", "");

	public NamespaceScope(NamespaceScope parent, String prefix, String uri) {
		this.parent = parent;
		this.prefix = prefix;
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public NamespaceScope getParent() {
		return parent;
	}

	/**
	 * The search runs from the innermost scope outward, so inner bindings shadow outer ones. It
	 * returns null if the prefix is unbound.
	 */
	public String resolveUri(String p) {

		NamespaceScope element = this;
		do {
			if (p.equals(element.prefix)) {
				return element.uri;
			}
			element = element.parent;
		} while (element != null);
		return null;
	}

	public String findPrefix(String uri) {
		NamespaceScope element = this;
		do {
			if (uri.equals(element.uri)) {
				// A prefix counts only if no inner scope rebinds it to a different uri.
				if (uri.equals(resolveUri(element.prefix)))
					return element.prefix;
			}
			element = element.parent;
		} while (element != null);
		return null;
	}
}
