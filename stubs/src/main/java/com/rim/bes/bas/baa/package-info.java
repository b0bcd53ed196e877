/*
 * Stand-in for BlackBerry's BES API, which is not served: the types are bound to XML by their fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.rim.bes.bas.baa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
