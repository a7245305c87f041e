/*
 * Contract for uploading, downloading and deleting a file under a bucket and key in the
 * s3-service, each call authorized by a token.
 */
package net.velroto.service;

import java.io.File;

import net.velroto.core.model.Response;
import net.velroto.core.model.Token;

public interface S3ServiceConnector {

	Response uploadFile(Token token, String bucketName, File file, String path);

	File getFile(Token token, String bucketName, String keyname);

	void DeleteFile(Token token, String bucketName, String keyname);

}
