/*
 * Gives callers that hold content in memory a File on disk under a per-session name.
 */
package net.velroto.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.velroto.core.model.Token;

import org.springframework.stereotype.Component;

/**
 * Writes content to a temp file named after the caller's session, /data/temp/<sessionuuid>_<name>,
 * and returns that file.
 */
@Component
public class FileUtils {

	private static final String TEMP_FOLDER = "/data/temp/";

	public File convertByteArrayToFile(Token token, byte[] content, String name) {
		// No folder is created here, so /data/temp must already exist. The same session and name
		// give the same path, so a later write replaces the earlier file.
		File file = new File(TEMP_FOLDER + token.getSessionuuid().toString() + "_" + name);
		try {
			Files.write(file.toPath(), content);
		} catch (IOException e) {
			// Rethrown unchecked, so the method declares no IOException and a failed write
			// surfaces as UncheckedIOException.
			throw new UncheckedIOException(e);
		}
		return file;
	}

	public File convertStringToFile(Token token, String content, String name) {
		// Encoding as UTF-8 first keeps the bytes on disk independent of the platform charset.
		return convertByteArrayToFile(token, content.getBytes(StandardCharsets.UTF_8), name);
	}

}
