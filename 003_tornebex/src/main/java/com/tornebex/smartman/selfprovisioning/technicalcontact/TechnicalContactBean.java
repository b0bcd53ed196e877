package com.tornebex.smartman.selfprovisioning.technicalcontact;

/**
 * Backing bean of the technical contact page, registered in faces-config.xml as
 * "technicalContact_technicalContactBean".
 */
public class TechnicalContactBean {

}
