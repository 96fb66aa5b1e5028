/* Stand-in for the bank's client library (netbank.firm): a request for one file. */
package netbank.firm.model;

/**
 * 下载请求
 */
public class DownloadRequest {
	private String fileId;

	private String fileName;

	private int startNum;

	private int blockSize;

	/** @return 文件Id */
	public String getFileId() {
		return fileId;
	}

	/** @param fileId 文件Id */
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/** @return 文件名 */
	public String getFileName() {
		return fileName;
	}

	/** @param fileName 文件名 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** @return 起始块号，从1起 */
	public int getStartNum() {
		return startNum;
	}

	/** @param startNum 起始块号，从1起 */
	public void setStartNum(int startNum) {
		this.startNum = startNum;
	}

	/** @return 块大小 */
	public int getBlockSize() {
		return blockSize;
	}

	/** @param blockSize 块大小 */
	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}
}
