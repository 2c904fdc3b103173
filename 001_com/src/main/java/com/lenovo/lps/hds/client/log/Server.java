/*
 * TCP log collector on port 5678. Its constructor accepts clients forever and starts one Task
 * thread per connection. Each Task reads Logger events from its socket and appends their header
 * fields and APIEvent fields, one line each, to a text file and to standard output. The file is
 * logpath plus the accept date in yyyy-MM-dd plus ".txt", so a connection keeps writing to the
 * file of the day it was accepted. clientList holds open sockets, and each Task removes its own
 * when it ends.
 */
package com.lenovo.lps.hds.client.log;

import com.lenovo.lps.hds.shared.logevent.event.APIEvent;
import com.lenovo.lps.hds.shared.logevent.event.InPutStreamEvent;
import com.lenovo.lps.hds.shared.logevent.event.Logger;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Server {

	private ServerSocket serverSocket;
	/**
	 * Synchronized wrapper, since the accept loop adds and many Task threads remove.
	 */
	private static List<Socket> clientList = Collections.synchronizedList(new ArrayList<Socket>());
	private static final int PORT = 5678;
	private static String logpath = "/hds/RemoteLog/log/5678APILog";

	public Server() {
		try {
			serverSocket = new ServerSocket(PORT);
			System.out.println("sever is waitting......");
			while (true) {
				Socket client = serverSocket.accept();
				clientList.add(client);

				// The date is taken at accept time and fixed for the life of the connection.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date day = new Date();
				String d = format.format(day);
				Task task = new Task(client, d);
				task.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static class Task extends Thread {

		Socket socket;
		String message;
		InputStream is;
		BufferedReader in;
		ObjectInputStream ois;
		/**
		 * The date string, used as the log file name suffix.
		 */
		String name;

		public Task(Socket socket, String name) throws IOException {
			this.socket = socket;
			this.name = name;
			is = socket.getInputStream();
		}

		@Override
		public void run() {
			try {
				// is is never set to null, so only an IOException ends this loop; a null event
				// just reads again.
				while (is != null) {

					InPutStreamEvent in = new InPutStreamEvent(is);
					Logger log = in.readEvent();

					if (log != null) {
						writeFile(name, "VERSION:"
								+ log.getHeader().getProNumber());
						System.out.println("VERSION:"
								+ log.getHeader().getProNumber());

						writeFile(name, "LEVEL:" + log.getHeader().getLevel());
						System.out.println("LEVEL:" + log.getHeader().getLevel());

						writeFile(name, "TYPE:" + log.getHeader().getType());
						System.out.println("TYPE:" + log.getHeader().getType());
						
						writeFile(name,
								"Send Time:"
										+ new java.util.Date(log.getHeader()
												.getCurrentTime()));
						System.out.println("Send Time:"
								+ new java.util.Date(log.getHeader()
										.getCurrentTime()));
						
						writeFile(name,"Body length:"+
								log.getHeader().getLength());
						System.out.println("Body length:"+
								log.getHeader().getLength());
						
						// Casts the event to APIEvent, so any other event type ends in a
						// ClassCastException rather than the IOException handler.
						APIEvent aa = (APIEvent) log.getEvent();
						writeFile(name, "Client userName:" + aa.getUserName());
						System.out.println("Client userName:" + aa.getUserName());
						
						writeFile(name,
								"Message:" + aa.getMessage());
						System.out.println("Message:" + aa.getMessage());
						// Events made without a throwable carry no trace text, so they log the
						// fixed "No Exception!" line.
						if(aa.getThrowableinfo()!=null){
							
							 String expMessage = aa.getThrowableinfo();	
							 writeFile(name,
										"Exception info:" + expMessage);		
							 System.out.println("Exception info:" + expMessage);	
						}else{
							writeFile(name, 
									"No Exception!");
							System.out.println("No Exception!");
						}

					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Removes and closes the socket on every exit path, including read failures.
				clientList.remove(socket);
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Opens, appends one line and closes on each call, so every field costs one file open.
	 */
	public static void writeFile(String fileName, String content) {

		FileWriter writer = null;
		try {
			// true,附加,追加文件内容
			writer = new FileWriter(logpath + fileName + ".txt", true);
			writer.write(content + System.getProperty("line.separator"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public static void main(String[] args) {

		new Server();
		
	}

}
