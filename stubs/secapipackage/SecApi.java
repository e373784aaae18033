package secapipackage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the hardware security module's API, a device that can't be had here. It reads its
 * settings file (KEY: a DES key in 16 hex characters) and computes an ISO format-0 PIN block
 * encrypted under that key in software.
 */
public class SecApi {
	private String confFile;

	public SecApi(String confFile) {
		this.confFile = confFile;
	}

	/**
	 * Fills out with the encrypted PIN block as 16 hex characters; IOException when the settings
	 * can't be read or the block can't be computed.
	 */
	public void encryptPIN(byte[] appId, byte[] nodeId, byte[] pin, byte[] pinLen, byte[] accNo,
			byte[] pinFmt, byte[] out) throws IOException {
		Properties conf = new Properties();
		InputStream in = new FileInputStream(confFile);
		try {
			conf.load(in);
		} finally {
			in.close();
		}
		String key = conf.getProperty("KEY");
		if (key == null) {
			throw new IOException("no KEY in " + confFile);
		}
		String pinText = new String(pin);
		String acc = new String(accNo);
		String pinField = "0" + Integer.toHexString(pinText.length()) + pinText + "FFFFFFFFFFFFFF";
		String accField = "0000" + acc.substring(acc.length() - 13, acc.length() - 1);
		byte[] block = new byte[8];
		for (int i = 0; i < 8; i++) {
			block[i] = (byte) (Integer.parseInt(pinField.substring(2 * i, 2 * i + 2), 16)
					^ Integer.parseInt(accField.substring(2 * i, 2 * i + 2), 16));
		}
		byte[] keyBytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
		}
		try {
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
			block = des.doFinal(block);
		} catch (Exception e) {
			throw new IOException("PIN block error: " + e.getMessage(), e);
		}
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < block.length; i++) {
			hex.append(String.format("%02X", new Object[] { Integer.valueOf(block[i] & 0xFF) }));
		}
		System.arraycopy(hex.toString().getBytes(), 0, out, 0, 16);
	}
}
