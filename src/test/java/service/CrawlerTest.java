/*
 * Tests the crawler end to end against a local HTTP server that serves pages from stubs/site, and
 * checks its date filter directly. The server starts once per class, and root carries its actual
 * port so crawl arguments and expected URLs agree. Each crawl writes to a fresh temporary file
 * whose whole UTF-8 text is compared.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class CrawlerTest {

	static HttpServer server;
	static String root;

	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	@BeforeClass
	public static void serveStubs() throws Exception {
		// Port 0 lets the system pick a free port.
		server=HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			File page=new File("stubs/site", ex.getRequestURI().getPath());
			// Length -1 sends the 404 with no response body.
			if(!page.isFile()) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
			byte[] body=Files.readAllBytes(page.toPath());
			ex.getResponseHeaders().set("Content-Type", "text/html");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		root="http://127.0.0.1:"+server.getAddress().getPort()+"/";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	String crawl(String conditions) throws Exception {
		File out=tmp.newFile();
		// Arguments are start page, conditions, output path, "15" and the since time; the test
		// reads the result only from the output file.
		Crawler.main(new String[]{root+"index.html", conditions, out.getPath(), "15", "2014-4-1 22:50"});
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void crawlKeepsMatchingRecentPages() throws Exception {
		// Each record is title, URL, time and content lines, each ending in |||, followed by two
		// blank lines.
		assertEquals("省政府关于张三同志任职的通知|||\n"+root+"a1.html|||\n时间：2015年3月2日|||\n内容：2015年3月2日 经省政府研|||\n\n\n"
				+"省政府关于李四同志免职的通知|||\n"+root+"a2.html|||\n时间：2016年1月8日|||\n内容：2016年1月8日 经省政府研|||\n\n\n",
				crawl("任  免"));
	}

	@Test
	public void crawlWithoutMatchWritesNoContent() throws Exception {
		assertEquals("无相关内容！", crawl("招聘"));
	}

	@Test
	public void judgeTimeKeepsSameDayAndLater() {
		String since="2014-4-1 22:50";
		assertTrue(Crawler.judgeTime(since, "2015年1月1日"));
		assertTrue(Crawler.judgeTime(since, "2014年5月1日"));
		// Only the date decides here: a since time of 22:50 still keeps a page dated that same
		// day, while the next line shows a later since day rejecting it.
		assertTrue(Crawler.judgeTime(since, "2014年4月1日"));
		assertFalse(Crawler.judgeTime("2014-4-2 22:50", "2014年4月1日"));
		assertFalse(Crawler.judgeTime(since, "2014年3月31日"));
		assertFalse(Crawler.judgeTime(since, "2013年12月31日"));
	}
}
