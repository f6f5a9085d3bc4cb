// A stand-in for the store's server, which LektzService calls: a small SOAP 1.1 service on
// 127.0.0.1 (loginNew, userBooksNew, UpdateDataSync, GetDataSync, userSync) answering in the
// nested-JSON-in-strings form the app parses, and the book and thumbnail files of a folder under
// /books/. Accounts, purchases, devices and synced bookmarks and notes are kept in memory.
package com.minodex.lektz.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StoreServer
{
	public static final String DEMO_EMAIL = "demo@example.com";
	public static final String DEMO_PASSWORD = "demo123";
	/** How many devices (by MAC id) one purchase may be downloaded to. */
	public static final int MAX_DEVICES = 2;
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private static class Account
	{
		int id;
		String email, password;
		ArrayList<String> books = new ArrayList<String>();
		/** book id -> the MAC ids it went to; made when the book is bought */
		HashMap<String, Set<String>> devices = new HashMap<String, Set<String>>();
		HashMap<String, JSONObject> syncData = new HashMap<String, JSONObject>();
	}

	private final File folder;
	private final HttpServer server;
	private final ArrayList<Account> accounts = new ArrayList<Account>();
	/** book id -> {title, author, type, file, thumbnail} */
	private final LinkedHashMap<String, String[]> catalogue = new LinkedHashMap<String, String[]>();

	/** Binds 127.0.0.1:port (0 for any free port); files are served from folder. */
	public StoreServer(File folder, int port) throws IOException
	{
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/store", this::soap);
		server.createContext("/books/", this::file);
		addAccount(DEMO_EMAIL, DEMO_PASSWORD);
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The SOAP address, for the system property lektz.service.url. */
	public String getUrl()
	{
		return base() + "/store";
	}

	private String base()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Adds an account and returns its user id. */
	public synchronized int addAccount(String email, String password)
	{
		Account account = new Account();
		account.id = accounts.size() + 1;
		account.email = email;
		account.password = password;
		accounts.add(account);
		return account.id;
	}

	/** Adds a book to the catalogue; file and thumbnail (null for none) are names in the folder. */
	public synchronized void addBook(String id, String title, String author, String type, String file, String thumbnail)
	{
		catalogue.put(id, new String[] { title, author, type, file, thumbnail });
	}

	private String link(String name)
	{
		return base() + "/books/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/** Records that the account bought the book. */
	public synchronized void purchase(String email, String bookId)
	{
		Account account = byEmail(email);
		if (account == null || !catalogue.containsKey(bookId))
		{
			throw new IllegalArgumentException("No account " + email + " or book " + bookId);
		}
		if (!account.books.contains(bookId))
		{
			account.books.add(bookId);
			account.devices.put(bookId, new HashSet<String>());
		}
	}

	private Account byEmail(String email)
	{
		for (Account account : accounts)
		{
			if (account.email.equals(email))
			{
				return account;
			}
		}
		return null;
	}

	private Account byId(String userId)
	{
		for (Account account : accounts)
		{
			if (String.valueOf(account.id).equals(userId))
			{
				return account;
			}
		}
		return null;
	}

	private void file(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring("/books/".length());
		File f = new File(folder, new File(name).getName());
		if (!f.isFile())
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, f.length());
		OutputStream out = exchange.getResponseBody();
		Files.copy(f.toPath(), out);
		out.close();
	}

	private void soap(HttpExchange exchange) throws IOException
	{
		String namespace = "", method = "", answer;
		int code = 200;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement()
					.getElementsByTagNameNS(ENV, "Body").item(0);
			Element request = firstElement(body);
			namespace = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
			method = request.getLocalName();
			HashMap<String, String> args = new HashMap<String, String>();
			for (Element e = firstElement(request); e != null; e = nextElement(e))
			{
				args.put(e.getLocalName(), e.getTextContent());
			}
			answer = "<ns1:" + method + "Response xmlns:ns1=\"" + escape(namespace) + "\"><return xsi:type=\"xsd:string\">"
					+ escape(answer(method, args)) + "</return></ns1:" + method + "Response>";
		}
		catch (Exception e)
		{
			code = 500;
			answer = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></SOAP-ENV:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
				+ "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<SOAP-ENV:Body>" + answer + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The JSON text a method returns: {"output": "{\"Result\": \"{\\\"status\\\": ...}\", ...}"}. */
	private synchronized String answer(String method, Map<String, String> args) throws JSONException
	{
		JSONObject output = new JSONObject();
		String status = "success", error = null;
		if ("loginNew".equals(method))
		{
			Account account = byEmail(args.get("email"));
			if (account == null || !account.password.equals(args.get("password")))
			{
				status = "failure";
				error = "Invalid email or password";
			}
			else
			{
				output.put("UserInfo", new JSONObject().put("userId", String.valueOf(account.id)).toString());
			}
		}
		else if ("userBooksNew".equals(method))
		{
			Account account = byId(args.get("userId"));
			if (account == null)
			{
				status = "failure";
				error = "Unknown user";
			}
			else
			{
				JSONArray books = new JSONArray();
				for (String bookId : account.books)
				{
					String[] book = catalogue.get(bookId);
					books.put(new JSONObject().put("id", bookId).put("title", book[0]).put("author", book[1])
							.put("description", "").put("thumbnailUrl", book[4] == null ? "" : link(book[4]))
							.put("filePath", link(book[3])).put("fileType", book[2]));
				}
				output.put("bookinfo", books.toString());
			}
		}
		else if ("UpdateDataSync".equals(method))
		{
			JSONObject data = new JSONObject(args.get("jsonData"));
			Account account = byId(data.optString("User_Id"));
			if (account == null)
			{
				status = "failure";
				error = "Unknown user";
			}
			else
			{
				account.syncData.put(data.getString("book_Id"), data);
			}
		}
		else if ("GetDataSync".equals(method))
		{
			Account account = byId(args.get("userId"));
			if (account == null)
			{
				status = "failure";
				error = "Unknown user";
			}
			else
			{
				JSONObject data = account.syncData.containsKey(args.get("bookId")) ? account.syncData.get(args.get("bookId")) : new JSONObject();
				output.put("bookmarkInfo", data.has("bookmarkInfo") ? data.getJSONArray("bookmarkInfo") : new JSONArray());
				output.put("noteInfo", data.has("noteInfo") ? data.getJSONArray("noteInfo") : new JSONArray());
			}
		}
		else if ("userSync".equals(method))
		{
			// "1" lets the device download the book: the user bought it and it is one of at most
			// MAX_DEVICES devices (a device already counted may download it again).
			Account account = byId(args.get("userId"));
			Set<String> devices = account == null ? null : account.devices.get(args.get("bookId"));
			if (devices == null)
			{
				status = "0";
				error = "Book not purchased";
			}
			else if (!devices.contains(args.get("macId")) && devices.size() >= MAX_DEVICES)
			{
				status = "0";
				error = "Device limit reached";
			}
			else
			{
				status = "1";
				devices.add(args.get("macId"));
			}
		}
		else
		{
			throw new IllegalArgumentException("Unknown method " + method);
		}
		JSONObject result = new JSONObject().put("status", status);
		if (error != null)
		{
			result.put("ErrorMessage", error);
		}
		output.put("Result", result.toString());
		return new JSONObject().put("output", output.toString()).toString();
	}

	private static Element firstElement(Node parent)
	{
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
		{
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element nextElement(Node node)
	{
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
		{
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
