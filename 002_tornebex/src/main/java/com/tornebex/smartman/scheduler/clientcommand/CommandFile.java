/*
 * Collects client commands and writes them out as an XML document. The document has a SMARTMAN
 * root element. Each command becomes a command element carrying its type, the shared transition id
 * and its own command id, with one param child per parameter in list order. Each call to
 * writeToOutputStream rebuilds the DOM from the current list, so commands added later appear only
 * in later writes. The public constants give the command folder and the archive and XML file
 * names.
 */
package com.tornebex.smartman.scheduler.clientcommand;

import com.tornebex.smartman.scheduler.ObjectProcessor;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CommandFile {
	public static final String PATH_COMMAND = "Command" + File.separator;
	public static final String COMMAND_FILENAME_ARCHIVE = "Command.zip";
	public static final String COMMAND_FILENAME_XML = "Command.xml";

	private static final String TAG_SMARTMAN = "SMARTMAN";
	private static final String TAG_COMMAND = "command";
	private static final String TAG_PARAM = "param";

	private static final String ATT_COMMAND_TYPE = "type";
	private static final String ATT_COMMAND_TRANSITIONID = "transitionID";
	private static final String ATT_COMMAND_COMMANDID = "commandID";
	private static final String ATT_PARAM_NAME = "name";
	private static final String ATT_PARAM_VALUE = "value";

	private static final String FILE_ENCODING = "utf-8";

	/**
	 * Kept in insertion order, which becomes element order in the XML. addCommand is the only way
	 * to change the list.
	 */
	private List<Command> commands;

	/**
	 * A single id for the whole file: when set, it is copied onto every command element, not
	 * stored per command.
	 */
	private Integer transitionId = null;

	public CommandFile() {
		commands = new ArrayList<Command>();
	}

	/**
	 * Creates the DOM.
	 * 
	 * @return The DOM representation of the command list.
	 * @throws ParserConfigurationException
	 */
	private Document createDOM() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;

		builder = factory.newDocumentBuilder();

		// get a new DOM object
		Document DOM = builder.newDocument();

		Element root = DOM.createElement(TAG_SMARTMAN);
		DOM.appendChild(root);

		Iterator<Command> commandIter = commands.iterator();
		while (commandIter.hasNext()) {
			Command command = commandIter.next();
			Element parent = DOM.createElement(TAG_COMMAND);
			parent.setAttribute(ATT_COMMAND_TYPE, command.getType());
			// Optional attributes are left out entirely when null rather than written with an
			// empty value.
			if (transitionId != null)
				parent.setAttribute(ATT_COMMAND_TRANSITIONID, transitionId.toString());
			if (command.getCommandId() != null)
				parent.setAttribute(ATT_COMMAND_COMMANDID, command.getCommandId().toString());
			// Uses the command's read-only parameter view, so writing never changes the command.
			Iterator<Parameter> paramIter = command.getParameter().iterator();
			while (paramIter.hasNext()) {
				Parameter param = paramIter.next();
				Element element = DOM.createElement(TAG_PARAM);
				element.setAttribute(ATT_PARAM_NAME, param.getName());
				element.setAttribute(ATT_PARAM_VALUE, param.getValue());
				parent.appendChild(element);
			}
			root.appendChild(parent);
		}

		return DOM;
	}

	public boolean writeToOutputStream(OutputStream out) {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			// Only the encoding is set, so the output declares and uses UTF-8 with the
			// transformer's default layout.
			transformer.setOutputProperty(OutputKeys.ENCODING, FILE_ENCODING);
			transformer.transform(new DOMSource(createDOM()), new StreamResult(out));
		} catch (Exception e) {
		  // Any failure, from building the DOM or from transforming, is logged under the
		  // ObjectProcessor package's log name and reported as false instead of thrown.
		  Log logger = LogFactory.getLog(ObjectProcessor.class.getPackage().getName());
			logger.error("Could not create command file from commands", e);
			return false;
		}

		return true;
	}

	public List<Command> getCommands() {
		// Callers get a read-only view; adding goes through addCommand.
		return Collections.unmodifiableList(commands);
	}

	public void addCommand(Command command) {
		// Null commands are dropped silently, so the XML never holds an element for a missing
		// command.
		if (command != null) {
			commands.add(command);
		}
	}

	/**
	 * The toString method represent the CommandFile object as a String.
	 */
	@Override
	public String toString() {
		// The commands are joined with ", " inside "Commands:[...]" using each Command's own
		// toString.
		StringBuffer strResult = new StringBuffer();

		strResult.append("Commands:[");

		Iterator<Command> commandIter = commands.iterator();
		while (commandIter.hasNext()) {
			Command command = commandIter.next();
			strResult.append(command.toString());

			if (commandIter.hasNext()) {
				strResult.append(", ");
			}

		}

		strResult.append("]");

		return strResult.toString();
	}

	/**
	 * The transition id. [optional]
	 * 
	 * @return the transition id.
	 */
	public Integer getTransitionId() {
		return transitionId;
	}

	/**
	 * Set the transition id.
	 * 
	 * @param transitionId
	 *            the transition id. [optional]
	 */
	public void setTransitionId(Integer transitionId) {
		this.transitionId = transitionId;
	}
}
