package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.Tr064Capabilities;

import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The {@code ServiceProbe} defines an API for implementing UPnP service probe classes.
 */
public abstract class ServiceProbe extends DefaultHandler {
	/**
	 * Same order as the names passed to setActionNames; subclasses read flags by that index.
	 */
	protected ServiceAction[] actions = null;
	/**
	 * Slash-separated local names from the root to the current element, for example
	 * "/scpd/actionList/action".
	 */
	private String path = "";
	private boolean inActionList = false;
	private boolean inActionName = false;
	private String actionName = "";
	private boolean inArgumentName = false;
	private String argumentName = "";
	/**
	 * A new list for each action element, handed by reference to the matching ServiceAction.
	 */
	private ArrayList arguments = null;

	/**
	 * Checks if the server provides the required service.
	 * 
	 * @param capabilities
	 *          The available features of the UPnP server.
	 * @return {@code true} if the UPnP server provides the necessary features, otherwise {@code false}.
	 */
	public abstract boolean isSupported(Tr064Capabilities capabilities);

	/**
	 * Returns the capabilities as determined by the service probe.
	 * 
	 * @return The determined UPnP state of the UPnP server provided by the service probe.
	 */
	public abstract Tr064Capabilities getState();

	/**
	 * Allows subclasses to check the existence of the action names given as arguments in the concrete
	 * UPnP service.
	 * 
	 * @param names
	 *          The names of the actions to check for in the UPnP service.
	 */
	protected void setActionNames(String[] names) {
		// Rejecting null or empty input guarantees that actions[0] exists for every getState.
		if (names == null || names.length == 0) {
			throw new IllegalArgumentException("Argument names must not be empty or null");
		}
		this.actions = new ServiceAction[names.length];

		for (int i = 0; i < names.length; i++) {
			this.actions[i] = new ServiceAction(this, names[i]);
		}
	}

	/**
	 * Returns the current path as seen starting at the beginning of the parsed UPnP description tree.
	 * 
	 * @return The current UPnP description path element.
	 */
	protected String getPath() {
		return this.path;
	}

	/**
	 * Implements {@code startDocument} of {@link DefaultHandler} for the parsing of the UPnP
	 * description of the server.
	 */
	@Override
	public void startDocument() {}

	/**
	 * Implements {@code endDocument} of {@link DefaultHandler} for the parsing of the UPnP description
	 * of the server.
	 */
	@Override
	public void endDocument() {}

	/**
	 * Implements {@code startElement} of {@link DefaultHandler} so that we can analyse the UPnP
	 * description provided by the server by keeping track of descent in the description
	 * tree. If we find an action we look for its argument names.
	 * 
	 * @param uri
	 *          the namespace
	 * @param localName
	 *          the local name
	 * @param qName
	 *          the XML tag
	 * @param atts
	 *          the attributes
	 */
	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes atts) {
		// Update the path
		this.path += "/" + localName;

		// True anywhere inside an action element; the exact path comparisons below select only
		// name elements.
		if (this.inActionList) {
			// Are we going to hit an element that we are interested in?
			this.inActionName = this.path.equalsIgnoreCase("/scpd/actionlist/action/name");

			if (this.inActionName) {
				this.actionName = "";
			}
			// The comparison ignores case, so "argumentList" and "argumentlist" both match.
			this.inArgumentName = this.path.equalsIgnoreCase("/scpd/actionlist/action/argumentList/argument/name");

			if (this.inArgumentName) {
				this.argumentName = "";
			}

		}
		else {
			// Entering an action element starts collecting its name and arguments from scratch.
			if (this.path.equalsIgnoreCase("/scpd/actionlist/action")) {
				this.inActionList = true;

				// We found an action so far, so let's try to check all its arguments
				// afterwards
				this.arguments = new ArrayList();
			}
		}
	}

	/**
	 * Implements {@code endElement} of {@link DefaultHandler} so that we can analyse the UPnP
	 * description provided by the server by keeping track of where we are in the
	 * description tree.
	 * 
	 * @param uri
	 *          the namespace
	 * @param localName
	 *          the local name
	 * @param qName
	 *          the XML tag
	 */
	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		// Update the path
		if (this.path.endsWith(localName)) {
			// At most one flag is set, since the path equals at most one of the patterns.
			if (this.inActionName) {
				// We just finished getting the name of a UPnP action
				this.inActionName = false;
			}
			else if (this.inArgumentName) {
				// We just got the name of an argument, so we save it
				this.inArgumentName = false;

				// Empty argument names are skipped, so the list holds only non-empty names.
				if (!TextUtils.isEmpty(this.argumentName)) {
					this.arguments.add(this.argumentName);
				}

			}
			else if (this.inActionList) {
				// End of an action element: mark the matching requested action as supported
				if (this.path.equalsIgnoreCase("/scpd/actionlist/action")) {
					this.inActionList = false;

					// An action without a name text marks nothing as supported.
					if (!TextUtils.isEmpty(this.actionName)) {
						for (ServiceAction action : this.actions) {
							// Names match ignoring case, and only the first matching entry is
							// marked because of the break.
							if (action.name.equalsIgnoreCase(this.actionName)) {
								// ServiceProbe action is supported by the UPnP
								// service
								action.supported = true;
								// The list object is shared; this probe never adds to it after the
								// action ends.
								action.arguments = arguments;
								break;
							}
						}
					}
				}
			}
			// Removes "/" plus localName; e.g. "/scpd/actionList" (16) minus 10 minus 1 leaves
			// "/scpd".
			this.path = this.path.substring(0, this.path.length() - localName.length() - 1);
		}
	}

	/**
	 * Implements the {@code characters} methods of the parser class in order to keep track of the
	 * currently processed UPnP action an its arguments.
	 * 
	 * @param ch
	 *          A set of characters that have to be processed.
	 * @param start
	 *          The start index where we have to process the set of characters starting from.
	 * @param length
	 *          The length of character string we need to process from {@code ch}.
	 */
	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// Append additional characters to name of currently parsed UPnP action.
		if (this.inActionName) {
			// Names may arrive in several chunks; each non-empty piece is appended.
			String actionPart = new String(ch, start, length);
			if (!TextUtils.isEmpty(actionPart)) {
				this.actionName += actionPart;
			}
		}
		else if (this.inArgumentName) {
			// Append additional characters to name of currently parsed argument.
			String argumentPart = new String(ch, start, length);
			if (!TextUtils.isEmpty(argumentPart)) {
				this.argumentName += argumentPart;
			}
		}
	}
}
