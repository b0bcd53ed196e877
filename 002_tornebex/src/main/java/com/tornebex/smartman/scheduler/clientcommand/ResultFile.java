package com.tornebex.smartman.scheduler.clientcommand;

import com.tornebex.smartman.data.bo.exception.ParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the result file a client writes after executing its command file: a SMARTMAN root with one
 * command element per executed command (attributes type, transitionID and result), each
 * holding the param elements (name, value) it was executed with.
 */
public class ResultFile {
	public static final String PATH_RESULT = CommandFile.PATH_COMMAND;

	private static final String TAG_COMMAND = "command";
	private static final String TAG_PARAM = "param";

	private static final String ATT_COMMAND_TYPE = "type";
	private static final String ATT_COMMAND_TRANSITIONID = "transitionID";
	private static final String ATT_COMMAND_RESULT = "result";
	private static final String ATT_PARAM_NAME = "name";
	private static final String ATT_PARAM_VALUE = "value";

	private List<Result> results = new ArrayList<Result>();

	/**
	 * Any failure while reading or walking the document is wrapped in one ParseException.
	 */
	public ResultFile(InputStream in) throws ParseException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (ParserConfigurationException e) {
				// parser does not support these features
			}

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(in);
			parseDocument(dom);
		}
		catch (Exception e) {
			throw new ParseException("Could not parse result file", e);
		}
	}

	private void parseDocument(Document dom) {
		NodeList commands = dom.getDocumentElement().getChildNodes();
		for (int i = 0; i < commands.getLength(); i++) {
			Node node = commands.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equalsIgnoreCase(TAG_COMMAND)) {
				continue;
			}
			Element command = (Element) node;
			Result result = new Result(command.getAttribute(ATT_COMMAND_TYPE), 
					toInteger(command.getAttribute(ATT_COMMAND_TRANSITIONID)), 
					toInteger(command.getAttribute(ATT_COMMAND_RESULT)));

			NodeList params = command.getChildNodes();
			for (int j = 0; j < params.getLength(); j++) {
				Node param = params.item(j);
				if (param.getNodeType() == Node.ELEMENT_NODE && param.getNodeName().equalsIgnoreCase(TAG_PARAM)) {
					result.addParameter(((Element) param).getAttribute(ATT_PARAM_NAME), ((Element) param).getAttribute(ATT_PARAM_VALUE));
				}
			}
			results.add(result);
		}
	}

	/**
	 * A missing attribute gives null; a value that is not a number throws.
	 */
	private Integer toInteger(String value) {
		if (value == null || value.length() == 0) {
			return null;
		}
		return Integer.valueOf(value.trim());
	}

	/**
	 * The results of a transition in the order of the file.
	 */
	public Result[] getResultsByTransitionID(Integer transitionId) {
		List<Result> found = new ArrayList<Result>();
		for (Result result : results) {
			if (transitionId != null && transitionId.equals(result.getTransitionId())) {
				found.add(result);
			}
		}
		return found.toArray(new Result[found.size()]);
	}

	/**
	 * The ids of all transitions that have results in the file, each once.
	 */
	public Integer[] getTransitionIds() {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (Result result : results) {
			if (result.getTransitionId() != null) {
				ids.add(result.getTransitionId());
			}
		}
		return ids.toArray(new Integer[ids.size()]);
	}
}
