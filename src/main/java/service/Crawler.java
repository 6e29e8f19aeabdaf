/*
 * Crawls one listing page: links whose text contains any given keyword are followed, and each
 * linked page's first date and leading text are extracted. Pages dated before a cutoff are
 * dropped, and the remaining records are written to a UTF-8 text file. getInfo drives getURL,
 * which calls getPageText for each link, which calls judgeTime; writeFile saves the result.
 */
package service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Crawler {

	public static void main(String[] args) throws IOException {
		// Arguments are used only when exactly five are given, in the order root URL, keywords,
		// output path, character count, cutoff; the fourth must parse as an integer.
		if(args.length==5) getInfo(args[0], args[1], args[2], Integer.valueOf(args[3]), args[4]);
		else getInfo("http://www.js.gov.cn/jszfxxgk/zwgg/rsrm/szfrsrm/", "任  免", "E:/test.txt", 200, "2014-4-1 22:50");
	}
	
	/**
	 * 分别调用getURL和writeFile函数，实现抓取并保存信息
	 * @param url
	 * @param conditions
	 * @param textpath
	 * @param wordnum
	 * @param time
	 */
	public static void getInfo(String url,String conditions,String textpath,int wordnum,String time){
		try {
			String text=getURL(url, conditions, wordnum, time);
			writeFile(text, textpath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
	
	/**
	 * 使用jsoup抓取网页信息，返回要存入文本文档的信息
	 * @param rooturl：根链接URL1，如http://www.js.gov.cn/jszfxxgk/zwgg/rsrm/szfrsrm/
	 * @param conditions：标记各个要抓取的标题关键词，用空白分割，如：任  免
	 * @param wordnum：要保存新闻内容的字数（从一开始计算）
	 * @param conditionTime：时间限制的条件
	 * @return
	 * @throws IOException
	 */
	public static String getURL(String rooturl,String conditions,int wordnum,String conditionTime) throws IOException{
		StringBuffer bf=new StringBuffer();
		Document doc=Jsoup.connect(rooturl).get();
		
		//使用正则表达式，将空白替换为|，组成"或"条件
		conditions=conditions.replaceAll("\\s+", "|");
		//获取根链接中的所有a标签对象
		Elements e1=doc.getElementsByTag("a");
		for(Element e:e1){
			//必须先获取e的标题
			String title=e.text();
			// Because whitespace became |, "任  免" turns into the alternation 任|免, so a title
			// containing either character matches; keywords are read as regex syntax.
			if(title.matches(".*("+conditions+").*")){
				String url=e.absUrl("href");
				String[] textinfo;
				try {
					textinfo=getPageText(url, wordnum, conditionTime);
				} catch (IOException ex) {
					ex.printStackTrace();
					// A link that fails to load is skipped rather than ending the crawl.
					continue;
				}
				// "0" marks a page dated before the cutoff; a page with no date or no content
				// block keeps an empty flag and is still recorded.
				if(textinfo[1].equals("0")) continue;
				bf.append(title).append("|||").append("\n");
				bf.append(url).append("|||").append("\n");
				bf.append(textinfo[0]).append("\n\n");
			}
		}
		// When no record is kept, a fixed placeholder is returned instead of an empty string.
		if(bf.length()==0) bf.append("无相关内容！");
		return bf.toString();
	}
	
	/**
	 * 从标签页中提取信息
	 * @param url：第二层标签页的URL
	 * @param wordnum：要保存新闻内容的字数
	 * @param conditionTime：时间限制的条件
	 * @return
	 * @throws IOException
	 */
	public static String[] getPageText(String url,int wordnum,String conditionTime) throws IOException{
		// Slot 0 holds the formatted text; slot 1 holds the date flag, which stays empty unless
		// the date fails the cutoff.
		String [] result = {"",""};
		StringBuffer bf=new StringBuffer();
		Document doc=Jsoup.connect(url).get();
		//获取第一个css类属性包括"content"的标签
		Element e1=doc.getElementsByAttributeValueContaining("class", "content").first();
		if(e1!=null){
			String str=e1.text();
			
			Pattern p=Pattern.compile("(\\d+)年(\\d+)月(\\d+)日");
			Matcher m=p.matcher(str);
			
			bf.append("时间：");
			// Only the first date in the block is used; with none, the time line stays empty and
			// no filtering happens.
			if(m.find()){
				bf.append(m.group()).append("|||");
				if(!judgeTime(conditionTime,m.group())) result[1]="0";
			}
			bf.append("\n");
			// Keeps at most wordnum characters, e.g. 200 on a 150-character body keeps all 150.
			bf.append("内容：").append(str.substring(0,wordnum<str.length()?wordnum:str.length())).append("|||").append("\n");
			result[0]=bf.toString();
		}
		return result;
	}
	
	/**
	 * 使用utf-8格式将字符串写进txt文档中
	 * @param text：需要写入的字符串
	 * @param filename：文档的路径
	 */
	public static void writeFile(String text,String filename){
		try {
			
            File file = new File(filename);
            if(!file.exists()) file.createNewFile();
            
            Writer write = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); 
            write.write(text);
            write.close();
        } catch (Exception e) {
            System.out.println("写文件内容出错");
            e.printStackTrace();
        }
	}
	
	/**
	 * 数字类的正则表达式
	 */
	static Pattern p = Pattern.compile("\\d+");
	
	/**
	 * 判断两个给出的时间大小
	 * 若conditionTime<=time则返回true
	 * @param conditionTime：2016-8-26 22:50
	 * @param time:2016年6月8日
	 * @return
	 */
	public static boolean judgeTime(String conditionTime,String time){
		// Only the date before the first whitespace is compared; the clock time is ignored.
		String YMD=conditionTime.split("\\s+")[0];
		String [] ymd=YMD.split("-");
		
		int [] ymdtime=new int[3];
		for(int i=0;i<3;i++)
			ymdtime[i]=Integer.valueOf(ymd[i]);
		
		int urltime[]=new int[3];
		Matcher m=p.matcher(time);
		//从待比较的时间中提取出年月日
		for(int i=0;m.find()&&i<3;i++)
			urltime[i]=Integer.valueOf(m.group());
		
		// Compares year, then month, then day: cutoff 2014-4-1 against 2014年3月28日 has equal years
		// and month 3 below 4, so the result is false.
		if(urltime[0]>ymdtime[0]) return true;
		else if (urltime[0]==ymdtime[0]) {
			if(urltime[1]>ymdtime[1]) return true;
			else if(urltime[1]==ymdtime[1]){
				if(urltime[2]>=ymdtime[2]) 
					return true;
				else return false;
			}
			else return false;
		}
		else return false;
	}
}
