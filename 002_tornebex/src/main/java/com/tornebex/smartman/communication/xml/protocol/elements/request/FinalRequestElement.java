package com.tornebex.smartman.communication.xml.protocol.elements.request;

import org.simpleframework.xml.Root;

/**
 * The final request element can be send if the client wants to close the xml communication connection.
 */
@Root(name = "finalRequest")
public class FinalRequestElement {

}
