/*
 * Client-side MovieService that sends each call to a remote servlet instead of a database. Each
 * method packs its method name and argument into an Object array. doRemoteCall serialises that
 * array to XML with XStream, POSTs it, and deserialises the reply. A null reply means success or
 * no movie. An exception object in the reply is rethrown. Any other unexpected type becomes a
 * DatabaseException. The servlet URL and the timeouts are read from ApplicationProperties, with
 * the constants below as fallbacks.
 */
package uk.co.jalraren.msdb.services.movie.remote;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;
import uk.co.jalraren.msdb.services.movie.MovieService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class MovieServiceRemote implements MovieService {
	/** default remote servlet URL */
	private static final String DEFAULT_REMOTE_SERVLET_URL = "http://local.app-server.example/MSDB/MovieServiceRemoteServlet";
	
	/** default connect timeout */
	private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
	
	/** default read timeout */
	private static final int DEFAULT_READ_TIMEOUT 	 = 5000;
	
	@Override
	public Movie get(Long id) throws DatabaseException {
		Movie movie;
		
		// set up method call array
		Object[] args = { "get", id };
		Object response = doRemoteCall(args);
					
		// A null reply is taken as "no movie with this id".
		if(response == null) {
			movie = null;
		} else {
			// Both exceptions raised on the server and transport errors returned by doRemoteCall
			// arrive here as objects and are rethrown.
			if(response instanceof DatabaseException) {
				throw (DatabaseException)response;
			} else if(response instanceof Movie) {
				movie = (Movie)response;
			} else {
				throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
			}
		}
		
		return movie;
	}

	@Override
	public Movie create(Movie movie) throws ValidationException, DatabaseException {
		Movie createdMovie;
		
		// set up method call array
		Object[] args = { "create", movie };
		Object response = doRemoteCall(args);
					
		if(response == null) {
			createdMovie = null;
		} else {
			// A ValidationException is checked first so it keeps its own type, rather than being
			// treated as an invalid return value.
			if(response instanceof ValidationException) {
				throw (ValidationException)response;
			} else if(response instanceof DatabaseException) {
				throw (DatabaseException)response;
			} else if(response instanceof Movie) {
				createdMovie = (Movie)response;
			} else {
				throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
			}
		}
		
		return createdMovie;
	}

	@Override
	public void save(Movie movie) throws DatabaseException {
		// set up method call array
		Object[] args = { "save", movie };
		Object response = doRemoteCall(args);
					
		// For save and delete, null is the only success reply. Any other object, even a Movie,
		// makes the call fail.
		if(response == null) {
			return;
		} else {
			if(response instanceof DatabaseException) {
				throw (DatabaseException)response;
			} else {
				throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
			}			
		}				
	}

	@Override
	public void delete(Movie movie) throws DatabaseException {
		// set up method call array
		Object[] args = { "delete", movie };
		Object response = doRemoteCall(args);
					
		if(response == null) {
			return;
		} else {
			if(response instanceof DatabaseException) {
				throw (DatabaseException)response;
			} else {
				throw new DatabaseException("Invalid return value, type " + response.getClass().getName());
			}			
		}				
	}
	
	/**
	 * Does the remote call to the server
	 * 
	 * @param args		parameter array
	 * @return response	object
	 */
	protected Object doRemoteCall(Object[] args) {
		Object response = null;	
		
		// create xstream, restricted to standard value types and the application's own domain types
		XStream xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		// The ** wildcard also matches subpackages, so domain classes such as Movie and exceptions
		// such as DatabaseException can be read back from the reply.
		xstream.allowTypesByWildcard(new String[] { "uk.co.jalraren.msdb.**" });
				
		// Create the XML message
		String xml = xstream.toXML(args);
				
		// get remote servlet URL and timeout settings
		String urlString = ApplicationProperties.getProperty("movie.service.remote.servletUrl",DEFAULT_REMOTE_SERVLET_URL);
		// HttpURLConnection takes these timeouts in milliseconds, so the 5000 defaults mean five
		// seconds each.
		int connectTimeout = ApplicationProperties.getIntProperty("movie.service.remote.connectTimeout",DEFAULT_CONNECT_TIMEOUT);
		int readTimeout = ApplicationProperties.getIntProperty("movie.service.remote.readTimeout",DEFAULT_READ_TIMEOUT);
		
		try {
			// Send the XML message to the servlet
			URL url = new URL(urlString);
			HttpURLConnection connection  = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod("POST");
			// setDoOutput must be set before getOutputStream, or the request body cannot be
			// written.
			connection.setDoOutput(true);
				
			// Both the writer and the reader below use the JVM's default charset, because none is
			// given.
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
			try {
				out.write(xml);
				out.flush(); 
			} finally {
				out.close();
			}
	
			// Get the response from the server
			StringBuffer xmlResponseBuffer = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	
			try {
				String line = null;
				while ((line=in.readLine()) !=null) {
					// readLine drops line terminators, so a newline is added back after each line
					// to keep the XML's line structure.
					xmlResponseBuffer.append(line).append('\n');
				}
			} finally {
				in.close();
			}
			
			// Get the response XML
			String xmlResponse = xmlResponseBuffer.toString();
			response = xstream.fromXML(xmlResponse);
				
		} catch(MalformedURLException mue) {
			// Transport errors are returned rather than thrown, so each caller's instanceof
			// DatabaseException branch rethrows them.
			response = new DatabaseException("Unable to connect to remote servlet " + urlString, mue);
		} catch(IOException ioe) {
			response = new DatabaseException("Communication error with remote servlet " + urlString, ioe);	
		}
		
		return response;
	}
}
