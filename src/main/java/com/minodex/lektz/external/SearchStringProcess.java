/*
 * Stateless: searchFunction only returns script text built from its argument.
 */
package com.minodex.lektz.external;

/**
 * Builds the script that highlights a search text in the page.
 */
public class SearchStringProcess {

	/**
	 * Returns a function body that wraps every case-insensitive occurrence of text in the page
	 * body's text in a yellow span; script and style content is left alone. Every character
	 * other than an ASCII letter, digit or space is written as a JavaScript unicode escape, so
	 * the text stays one string literal and no '%' or non-ASCII byte reaches the javascript: URL.
	 */
	public static String searchFunction(String text) {
		StringBuilder literal = new StringBuilder();
		for (char ch : text.toCharArray()) {
			if ((ch < 128 && Character.isLetterOrDigit(ch)) || ch == ' ') {
				literal.append(ch);
			} else {
				literal.append(String.format("\\u%04x", (int) ch));
			}
		}
		// Each hit splits its text node in three and recurses on the part after it, so several
		// hits in one node are all wrapped. The child loop saves nextSibling first because mark
		// replaces the child. The length guard matters, because an empty q would match at index 0
		// forever.
		return "var q = '" + literal + "'.toLowerCase();\n"
				+ "function mark(n) {\n"
				+ " if (n.nodeType == 3) {\n"
				+ "  var i = n.nodeValue.toLowerCase().indexOf(q);\n"
				+ "  if (i < 0) return;\n"
				+ "  var hit = n.splitText(i);\n"
				+ "  var rest = hit.splitText(q.length);\n"
				+ "  var span = document.createElement('span');\n"
				+ "  span.style.backgroundColor = 'yellow';\n"
				+ "  hit.parentNode.replaceChild(span, hit);\n"
				+ "  span.appendChild(hit);\n"
				+ "  mark(rest);\n"
				+ " } else if (n.nodeType == 1 && !/^(script|style)$/i.test(n.nodeName)) {\n"
				+ "  for (var c = n.firstChild; c; ) { var next = c.nextSibling; mark(c); c = next; }\n"
				+ " }\n"
				+ "}\n"
				+ "if (q.length > 0) mark(document.body);\n";
	}
}
