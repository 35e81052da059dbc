/*
 * Starts the stand-ins for a local run: the cloud server (CloudServer) and one box (BoxServer), with the same
 * box id and password provisioned in the cloud, prints where they listen and keeps running.
 * Arguments (optional): box id, box password, number of lines.
 */
package com.quarivel.standin;

public class StandIns {

	public static void main(String[] args) throws InterruptedException {
		String boxId = args.length > 0 ? args[0] : "A0B1C2D3E4F5";
		String password = args.length > 1 ? args[1] : "admin";
		int lines = args.length > 2 ? Integer.parseInt(args[2]) : 4;
		CloudServer cloud = new CloudServer();
		cloud.start();
		cloud.addBox(boxId, password, lines);
		BoxServer box = new BoxServer(boxId, password, lines);
		box.start();
		System.out.println("Cloud server: " + cloud.url() + "  (StaticDatas.ServerIP and the app-version host)");
		System.out.println("Box LAN HTTP: http://127.0.0.1:" + box.httpPort() + "  UDP: 127.0.0.1:5918");
		System.out.println("Box id: " + boxId + "  password: " + password + "  lines: " + lines);
		Thread.currentThread().join();
	}
}
