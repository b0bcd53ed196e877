/*
 * Wraps an existing SSLSocket and adds a lastActivity value that callers set and read. Every
 * socket method declared here forwards straight to the wrapped socket, so connecting, handshaking,
 * streams, options and closing all act on it. The class never updates lastActivity itself, so it
 * holds whatever the caller last passed to setLastActivity. equals and hashCode also forward,
 * which lets a wrapper match the socket it wraps.
 */
package com.tornebex.smartman.communication.applepns;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * The implicit super() leaves the inherited socket state unconnected, so only the methods
 * overridden here reach original; any other inherited SSLSocket method acts on that unconnected
 * state.
 */
public class SSLSocketWithTimestamp extends SSLSocket {

	/**
	 * Target of every forwarded call; the constructor does not check it, so a null makes the first
	 * forwarded call throw NullPointerException.
	 */
	private SSLSocket original;
	/**
	 * Starts at 0 and changes only through setLastActivity; this class gives the value no unit or
	 * meaning.
	 */
	private long lastActivity;
	
	public SSLSocketWithTimestamp(SSLSocket original) {
		this.original = original;
	}
	
	public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
		original.addHandshakeCompletedListener(listener);
	}
	
	/**
	 * Unwraps a wrapper argument first, so two wrappers around the same socket compare by that
	 * socket, and a wrapper compared with its own original socket is equal when
	 * original.equals(original) is.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof SSLSocketWithTimestamp) {
			obj = ((SSLSocketWithTimestamp) obj).original;
		}
		return original.equals(obj);
	}

	public void connect(SocketAddress endpoint) throws IOException {
		original.connect(endpoint);
	}
	
	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		original.connect(endpoint, timeout);
	}
	
	public void bind(SocketAddress bindpoint) throws IOException {
		original.bind(bindpoint);
	}
	
	public int getPort() {
		return original.getPort();
	}
	
	public SocketAddress getRemoteSocketAddress() {
		return original.getRemoteSocketAddress();
	}
	
	public SocketAddress getLocalSocketAddress() {
		return original.getLocalSocketAddress();
	}
	
	public SocketChannel getChannel() {
		return original.getChannel();
	}
	
	/**
	 * Closes the wrapped socket and leaves lastActivity as it was.
	 */
	public void close() throws IOException {
		original.close();
	}
	
	public boolean getEnableSessionCreation() {
		return original.getEnableSessionCreation();
	}
	
	public String[] getEnabledCipherSuites() {
		return original.getEnabledCipherSuites();
	}
	
	public String[] getEnabledProtocols() {
		return original.getEnabledProtocols();
	}
	
	public InetAddress getInetAddress() {
		return original.getInetAddress();
	}
	
	public InetAddress getLocalAddress() {
		return original.getLocalAddress();
	}
	
	public int getLocalPort() {
		return original.getLocalPort();
	}
	
	/**
	 * These are the wrapped socket's own streams, so reading through them does not touch
	 * lastActivity.
	 */
	public InputStream getInputStream() throws IOException {
		return original.getInputStream();
	}
	
	public boolean getKeepAlive() throws SocketException {
		return original.getKeepAlive();
	}
	
	public boolean getNeedClientAuth() {
		return original.getNeedClientAuth();
	}
	
	/**
	 * Writes through this stream go straight to the wrapped socket and do not touch lastActivity.
	 */
	public OutputStream getOutputStream() throws IOException {
		return original.getOutputStream();
	}
	
	public boolean getOOBInline() throws SocketException {
		return original.getOOBInline();
	}
	
	public int getSendBufferSize() throws SocketException {
		return original.getSendBufferSize();
	}
	
	public int getReceiveBufferSize() throws SocketException {
		return original.getReceiveBufferSize();
	}
	
	public boolean getReuseAddress() throws SocketException {
		return original.getReuseAddress();
	}
	
	public SSLSession getSession() {
		return original.getSession();
	}
	
	public int getSoLinger() throws SocketException {
		return original.getSoLinger();
	}
	
	public int getSoTimeout() throws SocketException {
		return original.getSoTimeout();
	}
	
	public String[] getSupportedCipherSuites() {
		return original.getSupportedCipherSuites();
	}
	
	public String[] getSupportedProtocols() {
		return original.getSupportedProtocols();
	}
	
	public boolean getTcpNoDelay() throws SocketException {
		return original.getTcpNoDelay();
	}
	
	public int getTrafficClass() throws SocketException {
		return original.getTrafficClass();
	}
	
	public boolean getUseClientMode() {
		return original.getUseClientMode();
	}
	
	public boolean getWantClientAuth() {
		return original.getWantClientAuth();
	}
	
	/**
	 * Forwards like equals does, so the two stay consistent when wrappers are used as map or set
	 * keys.
	 */
	public int hashCode() {
		return original.hashCode();
	}
	
	public boolean isConnected() {
		return original.isConnected();
	}
	
	public boolean isBound() {
		return original.isBound();
	}
	
	public boolean isClosed() {
		return original.isClosed();
	}
	
	public boolean isInputShutdown() {
		return original.isInputShutdown();
	}
	
	public boolean isOutputShutdown() {
		return original.isOutputShutdown();
	}
	
	public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
		original.removeHandshakeCompletedListener(listener);
	}
	
	public void sendUrgentData(int data) throws IOException {
		original.sendUrgentData(data);
	}
	
	public void setEnableSessionCreation(boolean flag) {
		original.setEnableSessionCreation(flag);
	}
	
	public void setEnabledCipherSuites(String[] suites) {
		original.setEnabledCipherSuites(suites);
	}
	
	public void setEnabledProtocols(String[] protocols) {
		original.setEnabledProtocols(protocols);
	}
	
	public void setKeepAlive(boolean on) throws SocketException {
		original.setKeepAlive(on);
	}
	
	public void setNeedClientAuth(boolean need) {
		original.setNeedClientAuth(need);
	}
	
	public void setTcpNoDelay(boolean on) throws SocketException {
		original.setTcpNoDelay(on);
	}
	
	public void setSoLinger(boolean on, int linger) throws SocketException {
		original.setSoLinger(on, linger);
	}
	
	public void setOOBInline(boolean on) throws SocketException {
		original.setOOBInline(on);
	}
	
	public void setSoTimeout(int timeout) throws SocketException {
		original.setSoTimeout(timeout);
	}
	
	public void setSendBufferSize(int size) throws SocketException {
		original.setSendBufferSize(size);
	}
	
	public void setReceiveBufferSize(int size) throws SocketException {
		original.setReceiveBufferSize(size);
	}
	
	public void setTrafficClass(int tc) throws SocketException {
		original.setTrafficClass(tc);
	}
	
	public void setReuseAddress(boolean on) throws SocketException {
		original.setReuseAddress(on);
	}
	
	public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
		original.setPerformancePreferences(connectionTime, latency, bandwidth);
	}
	
	public void setUseClientMode(boolean mode) {
		original.setUseClientMode(mode);
	}
	
	public void setWantClientAuth(boolean want) {
		original.setWantClientAuth(want);
	}
	
	public void shutdownInput() throws IOException {
		original.shutdownInput();
	}
	
	public void shutdownOutput() throws IOException {
		original.shutdownOutput();
	}
	
	public void startHandshake() throws IOException {
		original.startHandshake();
	}
	
	/**
	 * Gives the wrapped socket's text, so a wrapper cannot be told apart from the socket in
	 * printed output.
	 */
	public String toString() {
		return original.toString();
	}

	public long getLastActivity() {
		return lastActivity;
	}

	/**
	 * The only place lastActivity changes; callers must call it after each use they want recorded.
	 */
	public void setLastActivity(long lastActivity) {
		this.lastActivity = lastActivity;
	}
}
