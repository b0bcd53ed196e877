/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with padding, and marks each ciphertext
 * with a fixed plain-text prefix so that encrypted data can be told apart from clear data. A
 * static initializer derives one 32-byte key, shared by all instances, by hashing two values that
 * BoUtil supplies, so those values must be available when the class first loads. Each encrypt or
 * decrypt call builds its own cipher from that key and the constant IV. The Base64 variants wrap
 * the byte methods, and the prefix helpers add or remove the marker without touching the payload.
 */
package com.tornebex.smartman.tools.aes;

import com.tornebex.smartman.data.bo.BoUtil;
import com.tornebex.smartman.data.bo.exception.DecryptionException;
import com.tornebex.smartman.data.bo.exception.EncryptionException;
import com.tornebex.smartman.tools.base64.BASE64Decoder;
import com.tornebex.smartman.tools.base64.BASE64Encoder;
import com.tornebex.smartman.tools.x509.APNSKeystoreTools;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class AES {

	private static Logger logger	= Logger.getLogger(APNSKeystoreTools.class);

	/**
	 * Nine-byte marker placed before every ciphertext; both isEncrypted overloads and stripPrefix
	 * test for it, and decrypt skips it before decoding.
	 */
	public static final byte[]	ENCRYPT_PREFIX = "_SMC_ENC_".getBytes();
	/**
	 * SHA-256 digest set once by makeKey, giving 32 bytes and so an AES-256 key.
	 */
	private static byte[]		key;

	/**
	 * Sixteen bytes, matching the AES block size that CBC needs for its IV.
	 */
	private static final byte[]		INIT_VECTOR	= "4e5Wa71fYoT7MFEX".getBytes();

	static {
		// make key from initTimestamp and license id
		makeKey();
	}

	/**
	 * Output is the prefix followed by the padded ciphertext, e.g. 8 clear bytes pad to one
	 * 16-byte block, giving 9 + 16 = 25 bytes.
	 */
	public byte[] encrypt(byte[] clear) throws EncryptionException {
		PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new AESEngine()));

		CipherParameters ivAndKey = new ParametersWithIV(
				new KeyParameter(key), INIT_VECTOR);

		aes.init(true, ivAndKey);

		try {
			// create buffer with size of output encrypted data plus size of prefix
			byte[] encrypted = new byte[aes.getOutputSize(clear.length)
					+ ENCRYPT_PREFIX.length];

			// copy prefix to start of buffer
			System.arraycopy(ENCRYPT_PREFIX, 0, encrypted, 0,
					ENCRYPT_PREFIX.length);

			// When encrypting, getOutputSize equals the full padded length, so the whole block can
			// be copied without trimming.
			byte[] block = new byte[aes.getOutputSize(clear.length)];
			int length1 = aes.processBytes(clear, 0, clear.length, block, 0);
			aes.doFinal(block, length1);

			System.arraycopy(block, 0, encrypted, ENCRYPT_PREFIX.length,
					block.length);

			return encrypted;
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public String encryptAndEncode(byte[] clear) throws EncryptionException {
		byte[] encrypted = encrypt(clear);
		return new BASE64Encoder().encode(encrypted);
	}

	/**
	 * Reverses encrypt: it requires the prefix, decodes only the bytes after it and returns the
	 * clear bytes with the padding removed. Any failure, including a missing prefix, reaches the
	 * caller as a DecryptionException.
	 */
	public byte[] decrypt(byte[] encrypted) throws DecryptionException {
		PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(
				new CBCBlockCipher(new AESEngine()));

		CipherParameters ivAndKey = new ParametersWithIV(
				new KeyParameter(key), INIT_VECTOR);

		aes.init(false, ivAndKey);

		try {
			if (!isEncrypted(encrypted)) {
				throw new DecryptionException("not encrypted");
			}

			// When decrypting, getOutputSize is only an upper bound (16 for 16 cipher bytes),
			// because the padding length is known only after doFinal.
			byte[] block = new byte[aes.getOutputSize(encrypted.length
					- ENCRYPT_PREFIX.length)];

			int length1 = aes
					.processBytes(encrypted, ENCRYPT_PREFIX.length,
							encrypted.length - ENCRYPT_PREFIX.length, block, 0);
			int length2 = aes.doFinal(block, length1);

			// processBytes plus doFinal give the real clear length, e.g. 25 input bytes yield a
			// 16-byte block that trims to 8 clear bytes.
			byte[] decrypted = new byte[length1 + length2];

			System.arraycopy(block, 0, decrypted, 0, decrypted.length);

			return decrypted;
		} catch (Exception e) {
			throw new DecryptionException(e);
		}
	}

	public byte[] decodeAndDecrypt(String encryptedB64)
			throws DecryptionException {
		try {
			byte[] encrypted = new BASE64Decoder().decodeBuffer(encryptedB64);
			return decrypt(encrypted);
		} catch (IOException e) {
			throw new DecryptionException(e);
		}
	}

	/**
	 * Returns false for null or for input shorter than the prefix. Otherwise it compares all nine
	 * leading bytes and does not stop at the first mismatch.
	 */
	public boolean isEncrypted(byte[] data) {
		if (data == null || data.length < ENCRYPT_PREFIX.length)
			return false;

		boolean isEncrypted = true;
		for (int i = 0; i < ENCRYPT_PREFIX.length; i++)
			isEncrypted &= data[i] == ENCRYPT_PREFIX[i];

		return isEncrypted;
	}

	public boolean isEncrypted(String b64Data) throws IOException {
		// Fewer than 12 characters cannot hold the whole encoded prefix, so such strings count as
		// not encrypted.
		if (b64Data == null || b64Data.length() < 12)
			return false;

		// 12 base64 characters decode to the 9 bytes of the prefix
		byte[] encrypted = new BASE64Decoder().decodeBuffer(b64Data
				.substring(0, 12));
		return isEncrypted(encrypted);
	}

	/**
	 * The key material is the init timestamp's bytes followed by the bytes of the reversed license
	 * id. If SHA-256 is unavailable, the error is only logged and key is not assigned.
	 */
	private static void makeKey() {
		byte[] s1 = BoUtil.getInstance().getCoreInitTimestamp()
				.getBytes();
		byte[] s2 = StringUtils.reverse(
				BoUtil.getInstance().getCoreLicenseId())
				.getBytes();

		byte[] keyData = new byte[s1.length + s2.length];

		System.arraycopy(s1, 0, keyData, 0, s1.length);
		System.arraycopy(s2, 0, keyData, s1.length, s2.length);

		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");

			key = md.digest(keyData);
		} catch (NoSuchAlgorithmException e) {
			logger.error("Could not create SHA-256 Key", e);
		}
	}

	/**
	 * Returns the bytes after the nine-byte marker, e.g. a 25-byte input gives 16 bytes, and
	 * throws if the marker is absent.
	 */
	public byte[] stripPrefix(byte[] in) throws DecryptionException {
		if (!isEncrypted(in))
			throw new DecryptionException("not encrypted");

		byte[] ret = new byte[in.length - ENCRYPT_PREFIX.length];
		System.arraycopy(in, ENCRYPT_PREFIX.length, ret, 0, ret.length);
		return ret;
	}

	/**
	 * Inverse of stripPrefix: copies the marker, then the input, into a buffer nine bytes longer.
	 */
	public byte[] addPrefix(byte[] in) {
		byte[] ret = new byte[in.length + ENCRYPT_PREFIX.length];
		System.arraycopy(ENCRYPT_PREFIX, 0, ret, 0, ENCRYPT_PREFIX.length);
		System.arraycopy(in, 0, ret, ENCRYPT_PREFIX.length, in.length);
		return ret;
	}

	/**
	 * Round-trips one short string through both the raw and the Base64 paths and prints each
	 * stage.
	 */
	public static void main(String[] args) throws Exception {
		AES crypto = new AES();

		System.out.println("key: " + new String(key));

		String clear = "abcdefgh";
		byte[] encrypted = crypto.encrypt(clear.getBytes());
		System.out.println("encrypted: " + new String(encrypted));
		String encryptedB64 = crypto.encryptAndEncode(clear.getBytes());
		System.out.println(encryptedB64);
		byte[] decrypted = crypto.decrypt(encrypted);
		System.out.println(new String(decrypted));
		decrypted = crypto.decodeAndDecrypt(encryptedB64);
		System.out.println(new String(decrypted));
	}
}
