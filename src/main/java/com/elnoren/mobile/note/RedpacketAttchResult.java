package com.elnoren.mobile.note;

/**
 * The data of the server's answer when red packets are tied to the note or notice that carries
 * them (ApiUrls.getRedPacketAttachUrl). The editors send the request and do not read the answer.
 */
public class RedpacketAttchResult {
}
