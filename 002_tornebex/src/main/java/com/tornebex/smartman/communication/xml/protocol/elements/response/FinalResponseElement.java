package com.tornebex.smartman.communication.xml.protocol.elements.response;

import org.simpleframework.xml.Root;

/**
 * The final response element, which is sent before ending the connection.
 */
@Root(name = "finalResponse")
public class FinalResponseElement {

}
