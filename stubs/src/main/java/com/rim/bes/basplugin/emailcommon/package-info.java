/*
 * Stand-in for BlackBerry's BES API, which is not served: the types are bound to XML by their fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.rim.bes.basplugin.emailcommon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
