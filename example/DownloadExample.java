/*
 * Downloads one file with FileUtil from the command-line arguments and prints the path it returns.
 */
import kd.sdk.ebg.trd.banks.cib.FileUtil;

/**
 * 示例：下载一个文件并打印其路径
 */
public class DownloadExample {
	/**
	 * @param args
	 *            文件名、文件Id、ip、文件端口、文件接收路径
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Arguments are file name, file id, host, port and receiving folder; the port must parse
		// as an int.
		System.out.println(new FileUtil().downloadFile(args[0], args[1], args[2],
				Integer.parseInt(args[3]), args[4]));
	}
}
