package io.dailyweather.weather.forecast.core;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The request encoding of the wallpaper service: its "i" parameter travels as Base64 text.
 */
public class EncryptionUtils {

	public String encrypt(String plain) {
		return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] decrypt(String encoded) {
		return Base64.getDecoder().decode(encoded);
	}
}
