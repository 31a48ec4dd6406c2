/*
 * Runs a game's community screen as one shared canvas. It draws a login bar or a user-info bar, a
 * five-tab carousel whose lists come from DataClient records, a pop-up menu, growing detail
 * dialogs and status messages, and it opens LCDUI forms for registration, activation, password
 * recovery, friend invites and achievement upload. A thread started in launch calls repaint every
 * 50 ms, and most animations move one step per paint call, so paint both draws and changes state.
 * A request is queued by setting startRequested; the next paint switches to the status screen,
 * arms a timeout Timer and runs DataClient on a new thread, and drawStatusMessage then turns
 * messageCode into text and a follow-up screen. Keys pass through mapKey, then soft-key, menu,
 * detail or list handling chosen by screenState and viewMode, while commandAction handles form
 * commands and returns to the canvas.
 */
import java.io.UnsupportedEncodingException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 核心画布类：负责社区主界面绘制、按键/触屏交互、网络请求触发和菜单管理等
 */
public final class MainCanvas extends Canvas implements Runnable, CommandListener {
   /**
    * Its height sets the top bar (logo height + 4) and is the vertical origin for the marquee,
    * bars, carousel and lists, so nearly all layout depends on this image.
    */
   private Image logoImage; // 顶部Logo图片
   private Displayable parentScreen; // 父级显示对象，用于返回时导航
   private MIDlet midlet; // MIDlet应用程序主类引用
   private Font underlinedFont; // 下划线小字体
   private Font titleFont; // 标题字体
   private Font smallFont; // 小字体
   /**
    * paint also uses the value 4 once scrolling text in state 1 fits; no case draws anything for
    * 4, so only the menu and any pending request are handled until a key press sets it back to 0.
    */
   public byte screenState; // 当前屏幕状态（0:主界面，1:列表滚动，2:详情页，3:状态消息）
   private String version = "v1.3"; // 应用版本号

   /* 静态单例实例 */
   private static MainCanvas instance;
   /**
    * Changed by expandBar and collapseBar, one step per frame, between about three text lines plus
    * padding and one line plus 5 pixels.
    */
   private int barHeight; // 登录/信息区高度

   // 表单相关组件
   private TextBox accountInputBox; // 账号输入框
   private TextBox passwordInputBox; // 密码输入框
   private Form registerForm; // 注册表单
   private Form activateForm; // 激活表单
   private Form recoverForm; // 找回密码表单
   private TextField registerPhoneField; // 注册电话号码
   private TextField registerPasswordField;
   private TextField registerPasswordConfirmField;
   private TextField nicknameField;
   private TextField recoverAccountField;
   private TextField activationCodeField;
   private StringItem activateInfoItem;

   // 命令按钮
   private Command backCommand; // 返回命令
   private Command okCommand; // 确定命令
   private Command registerCommand; // 注册命令
   private Command recoverCommand; // 找回密码命令
   private Command getCodeCommand; // 获取激活码命令
   private Command inputCodeCommand; // 输入激活码命令
   private Command confirmCommand; // 激活码确定命令
   private Command submitRecoverCommand; // 提交密保命令
   /**
    * Vertical shift applied to the band, carousel and list below the bar; drawHeaderAnimation
    * moves it a tenth of its full height per frame.
    */
   private int slideOffset; // 列表区滑动偏移
   /**
    * Mode 3 gives focus to the carousel row and mode 4 to the list below it; savedMode keeps 0 or
    * 1 so that moving up out of the carousel returns to the right bar.
    */
   private int viewMode; // 视图模式（0:登录区, 1:信息区, 3:轮播选择, 4:列表选择）
   private String[] userInfo; // 用户信息数组，从存储中读取
   private String gameName; // 游戏名称
   /**
    * Recomputed from carouselOffset when the carousel stops; it selects the record key, the title
    * and the list layout, and a change forces the list to reload.
    */
   private int tabIndex; // 当前轮播标签索引
   /**
    * True while the carousel slides toward carouselTarget; keyPressed stops after the soft-key
    * step while it is set.
    */
   private boolean scrolling; // 标识是否正在滚动状态
   /**
    * Rebuilt for each detail dialog, except the personal center where it is set to null;
    * handleDetailKey runs its own list navigation only when it is null.
    */
   private CommentPanel commentPanel; // 详情文本面板

   /* 网络线程相关组件 */
   public Thread networkThread; // 网络数据获取线程
   /**
    * showUploadForm clears it once the upload is recorded as done.
    */
   public boolean beaten; // 爆机后启动标识（可上传成就）
   public Timer timeoutTimer; // 请求超时计时器
   public RefreshTask refreshTask; // 定时刷新任务
   public boolean loggedIn; // 登录状态标识

   // 提示文本
   private String networkHint = "您所需要访问的数据需要通过连接网络获取，建议采用移动梦网(cmwap)连接！";
   /**
    * Indexed by tabIndex - 1; tab 0 gets a title built from the game name instead.
    */
   private String[] recommendTitles = {"喜欢本产品的还喜欢", "社区最顶产品", "最新上架产品", "社区推荐产品"}; // 产品推荐标题数组
   private String listTitle = ""; // 列表标题
   private String[] tabNames = {"资料", "消息", "成就", "好友"}; // 标签页名称数组
   /**
    * These keys name DataClient records passed to selectRecord; tabKeys and keyOrder index into
    * them.
    */
   private String commentKey = "s1";
   private String likedKey = "s2"; // 喜：喜欢本产品的还喜欢
   private String topKey = "s3"; // 顶：社区最顶产品
   private String newestKey = "s4"; // 新：最新上架产品
   private String recommendedKey = "s5"; // 推：社区推荐产品
   private String friendsKey = "s6"; // 个人中心：好友
   private String achievementsKey = "s7"; // 个人中心：成就
   private String messagesKey = "s8"; // 个人中心：消息
   private String profileKey = "s9"; // 个人中心：资料

   // 各种颜色数组，存储RGB颜色值
   private int[] topBarColor = new int[3]; // 顶部栏颜色
   private int[] bodyBgColor = new int[3]; // 主体背景颜色
   private int[] bandColor = new int[3]; // 条带颜色
   private int[] accentColor = new int[3]; // 强调色
   private int[] listBgColor = new int[3]; // 列表区背景颜色
   private int[] borderColor = new int[3]; // 边框颜色
   private int[] inputActiveColor = new int[3]; // 活动输入框颜色
   private int[] inputInactiveColor = new int[3]; // 非活动输入框颜色
   private int[] menuBgColor = new int[3]; // 菜单背景颜色
   private int[] selectedBgColor = new int[3]; // 选中项背景颜色
   private int[] selectedMenuBgColor = new int[3]; // 选中菜单背景颜色
   private int[] menuHighlightColor = new int[3]; // 选中菜单文本颜色
   private int[] scrollArrowColor = new int[3]; // 轮播箭头颜色
   private int[] scrollTrackColor = new int[3]; // 轮播底色
   private int[] scrollBorderColor = new int[3]; // 轮播边框颜色
   private int[] activeTextColor = new int[3]; // 活动文本颜色
   private int[] normalTextColor = new int[3]; // 普通文本颜色
   private int[] textColor = new int[3]; // 文本颜色
   private int[] dialogBorderColor = new int[3]; // 对话框边框颜色
   private int[] dialogFillColor = new int[3]; // 对话框背景颜色
   private int[] panelBgColor = new int[3]; // 面板背景颜色
   private int[] hintTextColor = new int[3]; // 提示文本颜色
   private int[] titleTextColor = new int[3]; // 标题文本颜色
   private int[] commentTextColor = new int[3]; // 评论标题文本颜色
   private int[] menuTextColor = new int[3]; // 菜单文本颜色
   private int[] dialogTitleColor = new int[3]; // 对话框标题颜色
   private int[] dialogButtonColor = new int[3]; // 对话框按钮文本颜色
   private int[] menuNormalTextColor = new int[3]; // 普通菜单文本颜色

   /* 键盘映射配置，按keyMapIndex选择对应机型的键码 */
   private final int[] leftSoftKeyCodes = {-21, -6}; // 映射为动作6（左软键）的键码
   private final int[] rightSoftKeyCodes = {-22, -7}; // 映射为动作7（右软键）的键码
   private final int[] fireKeyCodes = {-20, -5}; // 确认键键码数组
   private final int[] leftKeyCodes = {-2, -3}; // 左方向键键码数组
   private final int[] rightKeyCodes = {-5, -4}; // 右方向键键码数组
   private final int[] upKeyCodes = {-1, -1}; // 上方向键键码数组
   private final int[] downKeyCodes = {-6, -2}; // 下方向键键码数组
   /**
    * The constructor sets 0 for launchMode 0 and 1 for launchMode 1 or 2; any other mode keeps
    * this default.
    */
   private int keyMapIndex = 1; // 当前使用的键盘映射索引
   public boolean startRequested; // 请求开始标识
   public boolean loginInProgress; // 登录进行中标识
   /**
    * Cycles 0 to 3 so that drawStatusMessage shows zero to three trailing dots.
    */
   public int dotCount; // 点计数器，用于动画效果
   public long waitStartTime; // 等待开始时间
   public String loadingDots; // 加载动画点
   /**
    * 0 means still waiting; other values pick the text in drawStatusMessage, and while it is 12,
    * 18 or 33 key and pointer input is ignored until it changes, for example through the back
    * command.
    */
   public int messageCode; // 消息代码，用于状态显示
   private String registerNotice = "为了保证您能长期有效的登陆，并能参与官方提供的(用户抽奖,游戏消费优惠,成就积分,玩家排行)等活动，请您使用真实的手机号码并在注册完成后点击“激活”（短信验证）。如果您一直未对账号进行激活，系统将在一定时间后对账号进行清理，感谢您的理解。";
   private String recoverNotice = "确认以下信息无误的情况下点击“找回”，系统将会通过网络提取出您在注册时所填写的密保问题，您将通过回答密保问题去验证您的账号合法性来直接获取密码!";
   private String resetCodeNotice = "确认以下信息无误的情况下点击“找回”，系统将会在10分钟内以短信的形式将密码发送至以下账号，注意查收！";
   private String activationNotice = "\n点击确定之后系统将在10分钟内发送一条激活码到注册手机号码中！(请根据提示进行激活)激活码有效期为3天，请在有效期内完成激活！";

   // 激活说明文本
   public String activationInstructions = "如果您已经收到短信激活码，请将6位激活码填写到以下文本框中，在确认无误后点击“确定”激活。如果您还没有收到激活码可以点击“返回”，等待收到激活码之后重新点击“激活”-“输入激活码”来重新填写激活码";
   public DataClient dataClient; // 数据客户端，处理网络请求
   public byte launchMode; // 启动模式
   public boolean showUploadOnLaunch; // 启动后是否显示爆机上传界面
   /**
    * Joined with a fixed suffix to name the RecordStore used by saveDefaultRecord and
    * hasRecordStore, and copied into DataClient before each request.
    */
   public String recordPrefix; // 记录存储前缀
   public boolean activated; // 账号激活状态标识
   /**
    * Set by pollLoginResult when the server reports the account as not activated, cleared once
    * activation succeeds or a new request starts.
    */
   public boolean resendPending; // 激活状态待刷新标识
   public String smsCode = ""; // 短信激活码

   public int cardWidth; // 卡片宽度
   public int cardHeight; // 卡片高度
   public String currentPage; // 当前页面

   /**
    * Layout is [row][part][column]: part 0 holds the row's visible columns, later parts hold value
    * arrays from DataClient.getValues; paintDetail reads part 1 column 1 as a target id.
    */
   public String[][][] pageData; // 页面数据存储数组

   public String detailText = ""; // 详细信息文本
   /**
    * Index 0 is the profile tab, which paintDetail draws from userInfo instead of loading a table.
    */
   public String[] keyOrder = {profileKey, messagesKey, achievementsKey, friendsKey}; // 个人中心各标签的键值
   /**
    * Rebuilt by drawList each frame; column 2 of a row is appended here in parentheses and later
    * text on that row starts after its width.
    */
   public String[] rowSuffixes = new String[10]; // 行后缀数组

   /**
    * The top row index of a scrolled list; drawList sets the following three each frame, and
    * navigation treats scrollRange + lastVisibleRow - rowOffsetFlag as the last row that can be
    * selected.
    */
   public int firstRow; // 列表首行索引
   public int scrollRange; // 滚动范围
   public int visibleRows; // 可视行数
   public int lastVisibleRow; // 最后可见行
   public int textScrollOffset = 0; // 文本滚动偏移

   /**
    * Direction of the mode-1 text scroll in drawWrappedText: false moves the text left, true moves
    * it back.
    */
   public boolean scrollBack; // 滚动返回标识
   /**
    * Step of the detail-dialog state machine in paintDetail: 0 set up, 1 grow the frame, 2 draw
    * contents, 3 collect garbage, 4 idle and accept keys.
    */
   public byte detailState; // 详情状态

   /**
    * -1 means no row is selected; on the comment tab it takes turns with focusedItem, so at most
    * one of them is at or above 0.
    */
   public byte selectedRow; // 选中行
   public byte focusedItem; // 聚焦项
   /**
    * Incremented by drawList for each row drawn; the detail list zeroes it before a redraw and
    * uses it as the row count for key limits.
    */
   public byte itemCount; // 项目总数
   /**
    * One entry per list row, -1 when the row has no part 2 data; drawList writes the row index
    * when that data exists.
    */
   public byte[] rowAvailable; // 行可用性数组

   /**
    * The tab highlighted in the personal-center strip; -1 while focus is in the list below it.
    */
   public byte selectedTab; // 选中的标签页
   public String actionLabel; // 动作标签文本

   /**
    * Grows to five items, with a comment entry at index 1, after the first reloadPage;
    * handleMenuKey maps selections by checking the length.
    */
   public String[] menuItems = {"刷新", "爆机", "推荐好友", "退出"}; // 菜单项数组

   /**
    * False while the menu slides open or closed; items can only be chosen when it is true.
    */
   public boolean menuReady; // 菜单已准备标识
   public int menuWidth; // 菜单宽度
   public int menuHeight; // 菜单高度
   public boolean menuOpening; // 菜单打开中标识
   public boolean menuVisible; // 菜单可见标识
   /**
    * -1 means no menu item is highlighted.
    */
   public byte menuSelection; // 菜单选择索引

   /**
    * On the login bar 0 is the online count, 1 account, 2 password, 3 and up the buttons; on the
    * info bar 0 is the count, 1 the info label, 2 the activate label.
    */
   private int focusIndex; // 聚焦索引
   private int detailTabIndex; // 详情页标签索引

   public String phoneNumber = ""; // 手机号码
   private String password = ""; // 密码

   /**
    * Two entries, account then password; drawMainArea copies the non-empty ones into phoneNumber
    * and password once, then clears this field.
    */
   public String[] pendingLoginInfo; // 等待登录的信息数组

   /**
    * Set to one text line plus 5 by drawMarquee; it is 0 until the marquee is first drawn, which
    * shifts all layout below it.
    */
   public int infoBarHeight; // 信息栏高度
   public boolean headerDrawn; // 头部已绘制标识

   public int marqueeOffset; // 跑马灯偏移量
   public boolean marqueeReverse; // 跑马灯反向标识
   /**
    * 0 makes the next drawMarquee read the online count from DataClient again.
    */
   public int marqueeStarted; // 跑马灯启动状态

   public String onlineCount; // 在线人数文本

   public int infoRowY; // 信息栏Y坐标

   public String statusText; // 状态文本
   public String statusLabel; // 状态标签

   public boolean animationDone; // 动画完成标识

   /**
    * Set by drawHeaderAnimation when the slide finishes: true for the info bar, false for the
    * login bar.
    */
   public boolean infoBarShown; // 信息栏已显示标识（否则为登录框）

   /* 轮播标签对应的键值 */
   private String[] tabKeys = {commentKey, likedKey, topKey, newestKey, recommendedKey};

   // 轮播字符数组，用于顶部导航展示
   private char[] carouselLetters = {'评', '喜', '顶', '新', '推'};

   /**
    * The comment tab uses 7 rows of 5 parts, the other tabs 10 rows of 4 parts; openListItem reads
    * part 4, which exists only on the comment tab.
    */
   public String[][][] listData; // 当前轮播标签的列表数据

   public int contentTop; // 内容区域顶部Y坐标

   /**
    * The tab the carousel last stopped on; drawCarousel compares it with the target to pick a
    * slide direction.
    */
   private byte carouselIndex; // 轮播索引
   /**
    * Zero or negative; a resting value is -(tab * carouselSpacing).
    */
   private int carouselOffset; // 轮播偏移量
   /**
    * 0 makes drawTabList reload the current tab's table on its next call, 1 makes it draw.
    */
   public int loadStage; // 加载阶段

   private int lastTabIndex; // 上一个轮播标签
   /**
    * One cell width plus 10 pixels gap, set on every drawCarousel call.
    */
   public int carouselSpacing; // 轮播格间距

   // 登录表单相关坐标和尺寸
   private int loginBoxTop; // 登录框顶部坐标
   private int loginFieldX; // 登录字段X坐标
   private int fieldWidth; // 输入框宽度
   private int fieldHeight; // 输入框高度
   private int passwordRowOffset; // 密码行偏移量
   public int loginButtonRowY; // 登录区按钮行Y坐标

   /**
    * drawStatusMessage adds a fourth button for message 34, which handleLoginAction maps to focus
    * index 6.
    */
   private String[] loginButtonLabels = {"登陆", "注册", "忘记"}; // 登录区按钮标签数组

   /**
    * Entry 1 is sent as the user parameter in every community URL; several methods replace a null
    * value with two empty strings first.
    */
   public String[] userData; // 用户数据数组

   public boolean fetching; // 获取数据中标识
   /**
    * Kept between 0 and 4 by the left and right keys.
    */
   private int carouselTarget; // 轮播目标索引
   /**
    * savedRow and savedFocus hold the row or link that lost focus so the next vertical move on the
    * comment tab can return to it.
    */
   public byte savedRow; // 保存的行
   public byte savedFocus; // 保存的焦点
   public byte rowOffsetFlag; // 行偏移标志
   /**
    * On the comment tab it records the last vertical direction, 1 after up and 0 after down; a
    * move right after a change of direction returns to the saved row or link without stepping past
    * it.
    */
   public byte scrollStep; // 滚动步骤

   public String[] tabTitles = {"我的消息", "我的成就", "好友信息"}; // 标签标题数组
   /**
    * Indexed by detailTabIndex - 1; only the messages tab gets a reply action.
    */
   public String[] replyLabels = {"回复", "", ""}; // 回复标签数组

   /**
    * The bar mode, 0 or 1, that was active before focus moved into the carousel.
    */
   private int savedMode; // 保存的模式
   /**
    * The listData row opened in a detail dialog; handleSoftKey reads its part 1 column 1 for the
    * download and add-friend links.
    */
   public int selectedIndex; // 选中的索引

   /**
    * Set when the opened row has no target id; the detail dialog then shows a fixed text instead
    * of fetched data.
    */
   public boolean isGuest; // 访客模式标识
   public boolean notRegistered; // 未注册标识

   // 对话框相关变量
   private int panelWidth; // 面板宽度
   private int panelHeight; // 面板高度
   private int[] panelBorderColor; // 面板边框颜色
   private int[] panelBackground; // 面板背景颜色

   /**
    * Grows from 0 in thirds of panelWidth and ends at panelWidth + 1, which drawDialog treats as
    * fully open.
    */
   private int dialogWidth; // 对话框当前宽度
   private int dialogHeight; // 对话框当前高度
   private int dialogX; // 对话框X坐标
   private int dialogY; // 对话框Y坐标
   private String dialogTitle; // 对话框标题
   private String leftButtonLabel; // 左按钮标签
   private String rightButtonLabel; // 右按钮标签

   public String passwordText = ""; // 找回的密码文本
   /**
    * Copied into loginInProgress when the request starts, which makes status texts and
    * pollLoginResult treat the request as a login.
    */
   public boolean goingToLogin; // 正在前往登录标识

   /**
    * False until the first request; that request shows the connection prompt dialog instead of
    * starting at once.
    */
   public boolean networkRequested; // 网络请求标识
   /**
    * Number of the server operation, copied into DataClient when the request starts; reloadPage
    * reopens the detail dialog for types 3 and 6.
    */
   public int requestType; // 请求类型

   /**
    * Saved by requestNetwork and put back into currentPage by reloadPage once the request
    * finishes.
    */
   public String previousPage; // 上一个页面

   /**
    * The left soft-key label for the next detail dialog; handleSoftKey chooses its URL by
    * comparing actionLabel with these texts.
    */
   public String defaultLabel; // 默认标签

   public ChoiceGroup recoverChoice; // 找回选项组

   public Command recoverOkCommand; // 找回确定命令

   public String secretQuestion = ""; // 密保问题

   /**
    * Cleared by the back command; the submitRecoverCommand check in commandAction reads it
    * together with secretAnswerField.
    */
   public TextField secretQuestionField; // 密保问题输入框

   /**
    * Reused by three forms: the register answer, the answer to the recovered question, and the
    * phone number in the question-recovery form.
    */
   public TextField secretAnswerField; // 密保答案输入框

   public Command finishCommand; // 完成命令

   public Command recoverByPhoneCommand; // 通过手机号找回密码命令

   public String rewardText = "在玩友社区得到成就+50的奖励，每月成就榜前5名者将会得到惊喜奖励！"; // 奖励文本

   public Command uploadCommand; // 上传命令

   public Command registerMenuCommand; // 注册菜单命令

   public Command loginMenuCommand; // 登录菜单命令

   public TextField loginAccountField; // 登录账号输入框

   public TextField loginPasswordField; // 登录密码输入框

   public Command loginSubmitCommand; // 登录提交命令

   /**
    * Once set it stays true, so showUploadForm keeps showing the already-uploaded message.
    */
   public boolean alreadyUploaded; // 已经上传标识

   /**
    * Set when register or login is opened from the upload prompt and cleared by the back command.
    */
   public boolean openedFromMenu; // 从菜单打开标识

   private Command sendCommand; // 发送命令

   public TextField friendPhoneField; // 好友手机号输入框

   public TextField friendMessageField; // 好友消息输入框

   /**
    * While true all key and pointer input is ignored, and paint uses the shorter 10 s timeout
    * without marking the canvas as fetching.
    */
   public boolean sendingInvite; // 正在发送邀请标识

   /**
    * 解析RGB字符串为颜色数组
    * @param rgb 包含RGB值的字符串，格式为"RRRGGGBBB"
    * @return 返回包含R、G、B三个颜色组件的int数组
    */
   private static int[] parseRgb(String rgb) {
      // The string must be nine decimal digits; parseInt throws NumberFormatException otherwise,
      // which the constructor catches. Example: "142208059" gives 142208059 / 1000000 = 142, /
      // 1000 % 1000 = 208 and % 1000 = 59.
      int value = Integer.parseInt(rgb);
      int[] color = new int[3];
      // Each component is capped at 255, so "300000000" yields red 255.
      color[0] = value / 1000000 >= 255 ? 255 : value / 1000000;
      color[1] = value / 1000 % 1000 >= 255 ? 255 : value / 1000 % 1000;
      color[2] = value % 1000 >= 255 ? 255 : value % 1000;
      return color;
   }

   /**
    * 构造函数：初始化MainCanvas实例
    * @param midlet MIDlet主应用类引用
    * @param prevScreen 前一个屏幕对象
    * @param gameName 游戏名称
    * @param launchMode 启动模式，决定键码映射
    * @param recordPrefix 记录存储前缀
    * @param beaten 爆机后启动标志
    */
   private MainCanvas(MIDlet midlet, Displayable prevScreen, String gameName, int launchMode, String recordPrefix, boolean beaten) {
      // Full-screen mode is set before any layout so getWidth and getHeight cover the whole
      // display.
      this.setFullScreenMode(true);
      this.menuSelection = -1;
      this.marqueeReverse = false;
      this.beaten = beaten;
      this.launchMode = (byte) launchMode;
      if (launchMode == 0) {
         this.keyMapIndex = 0;
      } else if (launchMode == 1 || launchMode == 2) {
         this.keyMapIndex = 1;
      }
      this.loggedIn = false;
      this.commentPanel = new CommentPanel();
      this.actionLabel = "社区";
      this.userData = null;
      this.currentPage = "";
      this.sendingInvite = false;
      this.recordPrefix = recordPrefix;

      try {
         // DataClient is created first because getSavedLogin reads it; an exception anywhere in
         // this block skips the remaining color parsing and leaves those colors black.
         this.dataClient = new DataClient(this);
         this.pendingLoginInfo = this.getSavedLogin();
         this.menuHighlightColor = parseRgb("255255000");
         this.topBarColor = parseRgb("000130000");
         this.bodyBgColor = parseRgb("255255255");
         this.bandColor = parseRgb("255255255");
         this.accentColor = parseRgb("142208059");
         this.listBgColor = parseRgb("255255255");
         this.borderColor = parseRgb("000000000");
         this.inputActiveColor = parseRgb("255255153");
         this.inputInactiveColor = parseRgb("255255255");
         this.menuBgColor = parseRgb("000130000");
         this.selectedBgColor = parseRgb("255255153");
         this.selectedMenuBgColor = parseRgb("000255000");
         this.scrollArrowColor = parseRgb("255000000");
         this.scrollTrackColor = parseRgb("000000000");
         this.scrollBorderColor = parseRgb("255000000");
         this.activeTextColor = parseRgb("255000000");
         this.normalTextColor = parseRgb("037170037");
         this.textColor = parseRgb("000000000");
         this.dialogBorderColor = parseRgb("013003188");
         this.dialogFillColor = parseRgb("216216216");
         this.panelBgColor = parseRgb("255255255");
         this.hintTextColor = parseRgb("128121253");
         this.titleTextColor = parseRgb("255255255");
         this.commentTextColor = parseRgb("000000000");
         this.menuTextColor = parseRgb("255255255");
         this.dialogTitleColor = parseRgb("255255255");
         this.dialogButtonColor = parseRgb("255255255");
         this.menuNormalTextColor = parseRgb("255255255");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // launch reuses the single instance, so these values come from the first call only.
      this.parentScreen = prevScreen;
      this.midlet = midlet;
      this.screenState = 0;
      this.barHeight = 0;
      this.focusIndex = 1;
      this.passwordInputBox = null;
      this.accountInputBox = null;
      this.backCommand = null;
      this.okCommand = null;
      this.registerForm = null;
      this.registerPasswordField = null;
      this.registerPhoneField = null;
      this.viewMode = 0;
      this.slideOffset = 0;
      this.tabIndex = 0;
      this.carouselOffset = 0;
      this.selectedRow = -1;
      this.focusedItem = -1;
      this.gameName = gameName;
      this.scrolling = false;
      this.registerCommand = new Command("注册", Command.OK, 0);
      this.backCommand = new Command("返回", Command.BACK, 0);
      this.okCommand = new Command("确定", Command.OK, 0);
      this.recoverCommand = new Command("找回", Command.OK, 0);
      // Both boxes accept at most 11 characters; the account box limits input to phone-number
      // characters.
      this.accountInputBox = new TextBox("请输入账号", "", 11, TextField.PHONENUMBER);
      this.passwordInputBox = new TextBox("请输入密码", "", 11, TextField.PASSWORD);
      this.underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
      this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      this.notRegistered = false;
      // The SMS recovery form is built once here; showSmsRecoverForm only refreshes the account
      // text and adds commands.
      StringItem notice = new StringItem("温馨提示\n", this.resetCodeNotice);
      this.recoverForm = new Form("重获密码");
      this.recoverAccountField = new TextField("您的账号：", "", 11, TextField.PHONENUMBER);
      this.recoverForm.append(notice);
      this.recoverForm.append(this.recoverAccountField);
      this.loginInProgress = false;
      this.resendPending = false;
      this.activated = false;
      // Clears the loading-dot animation and messageCode so the first status screen starts from
      // the waiting text.
      this.resetState();
      this.menuReady = false;
      this.defaultLabel = "社区";
      this.actionLabel = this.defaultLabel;

      try {
         // Loaded last; drawing methods read its width and height, so a failed load here surfaces
         // later when painting.
         this.logoImage = Image.createImage("/top_01.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Creates a canvas without any of the setup done by the private constructor: no DataClient,
    * fonts, colors or logo.
    */
   public MainCanvas() {
   }

   /**
    * 启动入口方法：创建单例并显示社区画布
    * @param midlet MIDlet主应用类引用
    * @param prevScreen 前一个屏幕对象
    * @param gameName 游戏名称
    * @param launchMode 启动模式
    * @param recordPrefix 记录存储前缀
    * @param beaten 爆机后启动标志
    */
   public static void launch(MIDlet midlet, Displayable prevScreen, String gameName, int launchMode, String recordPrefix, boolean beaten) {
      // The URL application property decides whether the canvas is shown or the platform browser
      // is opened instead.
      String urlStr = midlet.getAppProperty("URL");
      // Only the first call creates the instance; later calls keep its original prevScreen, game
      // name and record prefix.
      if (instance == null) {
         instance = new MainCanvas(midlet, prevScreen, gameName, launchMode, recordPrefix, beaten);
      }

      // After the game is beaten, the upload form opens at launch unless DataClient reports the
      // flag "1" (already uploaded); saveDefaultRecord then creates the record store.
      if (beaten) {
         if (instance.dataClient.uploadedFlag.trim().equals("1")) {
            instance.showUploadOnLaunch = false;
         } else {
            instance.showUploadOnLaunch = true;
         }
         instance.saveDefaultRecord();
      }

      // The browser branch needs a URL, a launch that is not after a win, no record store yet, and
      // a URL that is not blank and not either of the two fixed community addresses; otherwise the
      // canvas is shown.
      if (urlStr != null && !beaten && !instance.hasRecordStore() && !urlStr.trim().equals("http://community.example") && !urlStr.trim().equals("http://community-alt.example") && !urlStr.trim().equals("")) {
         try {
            // The canvas is not displayed in this branch, and no repaint thread starts.
            midlet.platformRequest(urlStr);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         // Each call that reaches this branch starts another repaint thread on the same instance.
         Display.getDisplay(midlet).setCurrent(instance);
         (new Thread(instance)).start();
         if (beaten && instance.showUploadOnLaunch) {
            instance.showUploadForm();
         }
      }
   }

   private void saveDefaultRecord() {
      try {
         // The store is created if missing; its presence later makes hasRecordStore true, which
         // stops launch from opening the browser.
         RecordStore store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(this.recordPrefix)).append("wan.ko").toString(), true);
         byte[] bytes = "123456".getBytes();
         // Record ids start at 1, so an empty store gets its first record and a non-empty one has
         // record 1 overwritten with the same fixed bytes.
         if (store.getNumRecords() == 0) {
            store.addRecord(bytes, 0, bytes.length);
         } else {
            store.setRecord(1, bytes, 0, bytes.length);
         }
      } catch (RecordStoreFullException e) {
         e.printStackTrace();
      } catch (RecordStoreNotFoundException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
   }

   private boolean hasRecordStore() {
      try {
         // Opening without the create flag succeeds only if the store exists; every
         // RecordStoreException subtype maps to false.
         RecordStore.openRecordStore(new StringBuffer(String.valueOf(this.recordPrefix)).append("wan.ko").toString(), false);
         return true;
      } catch (RecordStoreFullException e) {
         return false;
      } catch (RecordStoreNotFoundException e) {
         return false;
      } catch (RecordStoreException e) {
         return false;
      }
   }

   private void resetState() {
      // Called whenever a request starts and from the constructor, so each status screen begins
      // with no dots and messageCode 0.
      this.dotCount = 0;
      this.loadingDots = "";
      this.waitStartTime = 0L;
      this.messageCode = 0;
   }

   public final void paint(Graphics g) {
      // The marquee runs only on the bars (modes 0 and 1) and not over a dialog or status message;
      // elsewhere its offset is reset so it restarts from the left.
      if ((this.viewMode == 1 || this.viewMode == 0) && this.screenState != 2 && 3 != this.screenState) {
         this.drawMarquee(g);
      } else {
         this.marqueeOffset = 0;
      }
      // Each case draws only what changed; case 0 redraws the full home screen and usually hands
      // over to case 1 by way of drawTabList.
      switch (this.screenState) {
      case 0:
         // Clearing the flag makes drawMarquee re-read the online count on every home-screen
         // frame.
         this.marqueeStarted = 0;
         this.drawHeaderAnimation(g);
         this.drawMainArea(g);
         // The top bar is drawn last so it covers anything the sliding bands draw above it.
         this.drawTopBar(g);
         break;
      case 1:
         // Keeps scrolling text that did not fit: the list title in carousel mode, or the status
         // line on the info bar; when nothing overflows, state 4 ends the updates.
         int overflow = 0;
         if (this.viewMode == 3) {
            g.setColor(this.accentColor[0], this.accentColor[1], this.accentColor[2]);
            g.fillRect(0, this.contentTop, this.getWidth(), this.underlinedFont.getHeight() - 1);
            overflow = this.drawWrappedText(g, this.listTitle, 0, this.contentTop, this.getWidth(), false, "【", "】", 1, this.smallFont, this.commentTextColor);
         } else if (this.viewMode == 1 && this.statusText != null) {
            g.setColor(this.bodyBgColor[0], this.bodyBgColor[1], this.bodyBgColor[2]);
            int fillWidth = this.getWidth() - this.smallFont.stringWidth(this.statusLabel) - 20;
            g.fillRect(0, this.infoRowY, fillWidth + 16, this.barHeight - 2);
            overflow = this.drawWrappedText(g, this.statusText, 0, this.infoRowY, this.getWidth() - this.smallFont.stringWidth(this.statusLabel) - 15, false, "", "", 1, this.smallFont, this.textColor);
         }

         // An overflow of 0 means the text fits (or no branch ran), so nothing more needs
         // repainting.
         if (overflow == 0) {
            this.screenState = 4;
         }
         break;
      case 2:
         this.paintDetail(g);
         break;
      case 3: // 状态消息
         this.drawStatusMessage(g);
         break;
      default:
         break;
      }

      // The menu is drawn after the screen in every state so it stays on top.
      this.drawMenu(g);
      // Requests only start here, on the paint path, so a command or key handler can finish
      // setting DataClient fields before the network thread runs.
      if (this.startRequested) {
         this.screenState = 3; // 开始向网络请求数据，显示状态消息
         this.fetching = true;
         this.loginInProgress = this.goingToLogin;
         this.timeoutTimer = null;
         this.refreshTask = null;
         // A fresh Timer and RefreshTask are created for each request; the task is scheduled once
         // after the delay.
         this.timeoutTimer = new Timer();
         this.refreshTask = new RefreshTask();
         this.refreshTask.canvas = this;
         // Invites use a 10 s delay and leave fetching false; other requests use 35 s and pass the
         // record prefix and request type to DataClient.
         if (this.sendingInvite) {
            this.fetching = false;
            this.timeoutTimer.schedule(this.refreshTask, 10000L);
         } else {
            this.resendPending = false;
            this.timeoutTimer.schedule(this.refreshTask, 35000L);
            this.dataClient.recordPrefix = this.recordPrefix;
            this.dataClient.requestType = this.requestType;
         }

         // Clearing messageCode here shows the waiting text until the network thread sets a
         // result.
         this.resetState();
         this.networkThread = null;
         // A new Thread wraps the shared DataClient for each request; startRequested is cleared
         // afterwards so one request starts one thread.
         this.networkThread = new Thread(this.dataClient);
         this.networkThread.start();
         this.startRequested = false;
      }
   }

   private void showActivateForm() {
      // Commands are recreated on every call, and commandAction matches by identity, so only the
      // newest get-code and input-code commands are recognized.
      this.activateForm = null;
      this.activateInfoItem = null;
      this.getCodeCommand = null;
      this.inputCodeCommand = null;
      this.getCodeCommand = new Command("获取激活码", Command.OK, 1);
      this.inputCodeCommand = new Command("输入激活码", Command.OK, 1);
      this.activateInfoItem = new StringItem("欢迎您激活！(本过程完全免费)", "");
      this.activateForm = new Form("获取激活码");
      // Shows the registered phone number followed by the fixed activation notice.
      this.activateInfoItem.setText(new StringBuffer("\n您注册的手机号码：").append(this.phoneNumber).append(this.activationNotice).toString());
      this.activateForm.addCommand(this.getCodeCommand);
      this.activateForm.addCommand(this.inputCodeCommand);
      this.activateForm.addCommand(this.backCommand);
      this.activateForm.append(this.activateInfoItem);
      this.activateForm.setCommandListener(this);
      Display.getDisplay(this.midlet).setCurrent(this.activateForm);
   }

   private void pollLoginResult() {
      // Acts only after a login request that succeeded; other results leave the screen unchanged.
      if (this.loginInProgress && this.loggedIn) {
         this.focusIndex = 1;
         this.viewMode = 1;
         // Row 1 of record s0 carries the activation flag in column 0: "1" marks the account
         // activated.
         this.dataClient.selectRecord("s0");
         this.dataClient.selectRow(1);
         if (this.dataClient.getValue(0).equals("1")) {
            this.resendPending = false;
            this.activated = true;
            return;
         }
         // For an account that is not activated, a RefreshTask runs once after 5 s and
         // resendPending is set.
         Timer timer = new Timer();
         RefreshTask task = new RefreshTask();
         task.canvas = this;
         timer.schedule(task, 5000L);
         this.resendPending = true;
         this.activated = false;
      }
   }

   private void reloadPage(Graphics g) {
      // Runs after a successful request (message 2 or 46): updates login state, cancels the
      // timeout task, restores the page saved by requestNetwork and redraws the home screen at
      // once.
      this.pollLoginResult();
      // refreshTask was set when the request started in paint, so it is present here.
      this.refreshTask.cancel();
      this.actionLabel = this.defaultLabel;
      this.currentPage = this.previousPage;
      this.menuSelection = -1;
      this.resetMenu();
      this.loadStage = 0;
      this.drawHeaderAnimation(g);
      this.drawTopBar(g);
      if (this.infoBarShown) {
         this.drawInfoPage(g, this.logoImage.getHeight() + this.infoBarHeight);
      } else {
         this.drawLoginForm(g);
      }

      // The first reload switches the menu from four to five items; the length check keeps later
      // reloads from rebuilding it.
      if (this.menuItems.length == 4) {
         this.menuItems = null;
         this.menuItems = new String[]{"刷新", "发表评论", "爆机", "推荐好友", "退出"};
      }

      // Requests 3 and 6 fetched data for a detail dialog, so the dialog is reopened from state 0;
      // every other type returns home.
      switch (this.dataClient.requestType) {
      case 3:
      case 6:
         this.screenState = 2;
         this.detailState = 0;
         return;
      default:
         this.screenState = 0;
         return;
      }
   }

   private void drawStatusMessage(Graphics g) {
      // Stays empty for codes that open another screen, so the black box drawn below has no text
      // then.
      String message = "";
      // Codes come from the request; the default branch covers 0, the waiting state, with text
      // that depends on the kind of request.
      switch (this.messageCode) {
      case 1:
         if (this.loginInProgress) {
            message = "账号或密码错误";
            break;
         }
         message = "数据获取出错";
         break;
      case 2:
         // Message 2 redraws the home screen immediately instead of showing text.
         this.reloadPage(g);
         break;
      case 3:
         message = "网络数据出错";
         break;
      case 4:
         message = "请使用手机连接网络";
         break;
      case 5:
         message = "账号或密码不能为空";
         break;
      case 6:
         message = "网络连接超时";
         break;
      case 7:
         message = "选项必须填写完整";
         break;
      case 8:
         message = "密码确认不一致";
         break;
      case 9:
         message = "手机号不符合规则";
         break;
      case 10:
         message = "本手机号已被注册过";
         break;
      case 11:
         message = "手机注册失败";
         break;
      case 12:
         message = "手机注册成功";
         break;
      case 13:
         message = "不存在此手机号码";
         break;
      case 14:
         message = "此手机号已激活过";
         break;
      case 15:
         message = "操作错误";
         break;
      case 16:
         message = "每天只能申请三次";
         break;
      case 17:
         message = "请30秒之后再请求";
         break;
      case 18:
         message = "申请成功注意查收短信";
         break;
      case 19:
         message = "手机号无效";
         break;
      case 20:
         message = "操作成功注意查收短信";
         break;
      case 21:
         message = "超出当天找回次数";
         break;
      case 22:
         message = "输入的参数错误";
         break;
      case 23:
         message = "激活码无效";
         break;
      case 24:
         message = "系统错误";
         break;
      case 25:
         message = "账号成功激活";
         this.resendPending = false;
         this.activated = true;
         break;
      case 26:
         message = "手机注册成功";
         break;
      case 27:
         message = "参数不全";
         break;
      case 28:
         message = "密保提交失败";
         break;
      case 29:
         message = "此手机号没有找到";
         break;
      case 30:
         message = "没有输入手机号";
         break;
      case 31:
         message = "您没有设置密码问题";
         break;
      case 32:
         message = "答案错误！";
         break;
      case 33:
         // Message 33 leaves the status screen and opens the form that asks the recovered secret
         // question.
         this.resetToHome();
         this.showSecretQuestionForm();
         break;
      case 34:
         // A fourth "view" button is added to the login bar; choosing it shows the recovered
         // password.
         this.loginButtonLabels = null;
         this.loginButtonLabels = new String[]{"登陆", "注册", "忘记", "查看"};
         message = "密码找到点击“查看”";
         break;
      case 35:
         message = "昵称,密码长度须大于1";
         break;
      case 40:
         message = "好友推荐成功";
         break;
      case 41:
         message = "好友推荐失败";
         break;
      case 42:
         message = "数据库操作错误";
         break;
      case 43:
         message = "短信找回失败";
         break;
      case 44:
         message = "激活码申请失败";
         break;
      case 45:
         message = "数据库操作错误";
         break;
      case 46:
         message = "爆机成就上传成功";
         break;
      case 47:
         message = "用户ID错误";
         break;
      case 48:
         message = "TID错误";
         break;
      case 49:
         message = "数据库错误";
         break;
      case 50:
         message = "您已经爆机";
         break;
      case 51:
         message = "请登录community.example激活账号";
         break;
      default:
         if (this.loginInProgress) {
            message = "登陆验证中";
            break;
         }
         if (this.sendingInvite) {
            message = "信息发送中";
            break;
         }
         message = "数据获取中";
         break;
      }

      // Once the request has finished (fetching false and no invite pending) the timeout task is
      // cancelled and, after 2 s counted from waitStartTime, the canvas returns home.
      if (!this.fetching && !this.sendingInvite) {
         if (this.refreshTask != null) {
            this.refreshTask.cancel();
         }

         // resetState leaves waitStartTime at 0, and with that value the difference is far above
         // 2000, so the return happens on the first frame after fetching ends.
         if (System.currentTimeMillis() - this.waitStartTime > 2000L) {
            this.activationCodeField = null;
            this.confirmCommand = null;
            this.resetToHome();
            // Some results chain into another screen: 18 opens the activation-code form, 26
            // re-checks activation, 46 reloads the page.
            if (this.messageCode == 18) {
               this.showActivationInputForm();
            } else if (this.messageCode == 26) {
               this.pollLoginResult();
            } else if (this.messageCode == 46) {
               this.reloadPage(g);
            }
         }
      }

      // Draws white text on a black box centred on the message; the box is widened by the width of
      // "..." so the loading dots fit.
      g.setColor(0);
      g.setFont(this.smallFont);
      g.fillRect((this.getWidth() - this.smallFont.stringWidth(message)) / 2, this.getHeight() / 2, this.smallFont.stringWidth(new StringBuffer(String.valueOf(message)).append("...").toString()), this.smallFont.getHeight());
      g.setColor(16777215);
      g.drawString(message, this.getWidth() / 2 - this.smallFont.stringWidth(message) / 2, this.getHeight() / 2, 0);
      // Trace for code 0: the dots go "", ".", "..", "..." on successive frames, and after "..."
      // is drawn with dotCount 3 they reset to "".
      if (this.messageCode == 0) {
         g.drawString(this.loadingDots, this.getWidth() / 2 + this.smallFont.stringWidth(message) / 2, this.getHeight() / 2, 0);
         if (this.dotCount <= 2) {
            this.loadingDots = new StringBuffer(String.valueOf(this.loadingDots)).append(".").toString();
            ++this.dotCount;
            return;
         }
         this.loadingDots = "";
         this.dotCount = 0;
      }
   }

   /**
    * Also zeroes waitStartTime so a later status screen measures its own delay.
    */
   private void resetToHome() {
      this.defaultLabel = "社区";
      this.actionLabel = this.defaultLabel;
      this.menuSelection = -1;
      this.resetMenu();
      this.loadStage = 0;
      this.screenState = 0;
      this.waitStartTime = 0L;
   }

   private void showActivationInputForm() {
      Form form = new Form("填写激活码");
      this.activationCodeField = null;
      this.confirmCommand = null;
      StringItem item = new StringItem("温馨提示\n", this.activationInstructions);
      // Six characters max; commandAction accepts the code only when its trimmed length is exactly
      // 6.
      this.activationCodeField = new TextField("输入您收到的激活码(共为6位)", "", 6, TextField.ANY);
      this.confirmCommand = new Command("确定", Command.OK, 0);
      form.append(item);
      form.append(this.activationCodeField);
      form.addCommand(this.confirmCommand);
      form.addCommand(this.backCommand);
      form.setCommandListener(this);
      Display.getDisplay(this.midlet).setCurrent(form);
   }

   private void paintDetail(Graphics g) {
      // One state step per paint; keyPressed ignores keys until detailState reaches 2, and
      // handleDetailKey sets it back to 2 to redraw after a key.
      switch (this.detailState) {
      case 0: {
         // Card size depends on screen width: below 176 it is 100 by 100, below 190 it is 170 wide
         // by 185 high, otherwise 200 by 240; a 176-wide screen therefore gets 170 by 185.
         if (this.getWidth() < 176) {
            this.cardWidth = 100;
            this.cardHeight = 100;
         } else if (this.getWidth() < 190) {
            this.cardHeight = 185;
            this.cardWidth = 170;
         } else {
            this.cardHeight = 240;
            this.cardWidth = 200;
         }
         // setDialog resets the current size to zero so drawDialog grows the frame from nothing.
         this.setDialog(this.currentPage, this.cardWidth, this.cardHeight, this.dialogBorderColor, this.dialogFillColor);
         String label;
         // The left button label depends on the page: edit for the personal center, connect for
         // the network prompt (which also sets the prompt text), otherwise defaultLabel.
         if (this.currentPage.equals("个人中心")) {
            label = "修改";
         } else if (this.currentPage.equals("网络连接")) {
            this.detailText = this.networkHint;
            label = "连接";
         } else {
            label = this.defaultLabel;
         }
         this.actionLabel = label;
         this.setDialogButtons(this.actionLabel, "返回");
         ++this.detailState;
         this.rowAvailable = null;
         this.rowAvailable = new byte[10];
         this.selectedTab = 0;
         this.itemCount = 0;
         String serverText = this.dataClient.detailText;
         // Text fetched by the request replaces detailText unless the row is a guest or the text
         // is empty.
         if (!this.isGuest && serverText != null && !serverText.equals("")) {
            this.detailText = serverText;
            return;
         }
         break;
      }
      case 1:
         // The dialog grows over several frames; only when drawDialog returns true does the state
         // move on and the contents get built.
         if (this.drawDialog(g)) {
            ++this.detailState;
            for (int i = 0; i < this.rowAvailable.length; i++) {
               this.rowAvailable[i] = -1;
            }
            if (this.currentPage.equals("个人中心")) {
               this.commentPanel = null;
            } else {
               // For the messages and achievements pages the panel text is built from column 0 and
               // column 1 of the selected row as "name：text".
               if ((this.currentPage.equals(this.tabTitles[0]) || this.currentPage.equals(this.tabTitles[1])) && this.pageData != null) {
                  this.detailText = new StringBuffer(String.valueOf(this.pageData[this.selectedRow][0][0])).append("：").append(this.pageData[this.selectedRow][0][1]).toString();
               }
               this.commentPanel = new CommentPanel();
               // The panel sits inside the frame, below the title line and above the button line.
               this.commentPanel.setBounds(this.dialogX + 7, this.dialogY + this.underlinedFont.getHeight() + 1, this.cardWidth - 10, this.cardHeight - this.smallFont.getHeight() - 6);
               this.commentPanel.setText(this.detailText, this.smallFont, this.dataClient.detailExtras);
            }
         }
         // Clearing scrolling here lets keyPressed reach the detail handler.
         this.scrolling = false;
         return;
      case 2: {
         // Advanced first so the contents are drawn once; the next frame moves on to state 3.
         ++this.detailState;
         this.drawDialog(g);
         if (this.currentPage.equals("个人中心")) {
            g.setFont(this.smallFont);
            g.setColor(this.panelBgColor[0], this.panelBgColor[1], this.panelBgColor[2]);
            // Personal center: a strip of four tab names separated by "|", each placed at dialogX
            // + 2 + i * (width of name and "|" + 2).
            g.fillRect(this.dialogX - 1, this.dialogY + this.underlinedFont.getHeight() + 1, this.panelWidth - 2, this.underlinedFont.getHeight() + 3);
            g.setColor(10724002);
            g.drawLine(this.dialogX - 1, this.dialogY + this.underlinedFont.getHeight() * 2 + 3, this.panelWidth + this.dialogX - 4, this.dialogY + this.underlinedFont.getHeight() * 2 + 3);
            for (int i = 0; i < this.tabNames.length; i++) {
               if (this.selectedTab == i) {
                  g.setColor(this.selectedBgColor[0], this.selectedBgColor[1], this.selectedBgColor[2]);
                  g.fillRect(this.dialogX + 2 + i * (this.underlinedFont.stringWidth(new StringBuffer(String.valueOf(this.tabNames[i])).append("|").toString()) + 2), this.dialogY + this.underlinedFont.getHeight() + 2, this.underlinedFont.stringWidth(this.tabNames[i]), this.underlinedFont.getHeight());
                  g.setColor(this.activeTextColor[0], this.activeTextColor[1], this.activeTextColor[2]);
               } else {
                  g.setColor(this.normalTextColor[0], this.normalTextColor[1], this.normalTextColor[2]);
               }
               g.drawString(new StringBuffer(String.valueOf(this.tabNames[i])).append("|").toString(), this.dialogX + 2 + i * (this.underlinedFont.stringWidth(new StringBuffer(String.valueOf(this.tabNames[i])).append("|").toString()) + 2), this.dialogY + this.underlinedFont.getHeight() + 2, 0);
            }
            // The table is rebuilt for every redraw, so the list reflects DataClient's current
            // record for the tab.
            this.pageData = null;
            this.pageData = new String[5][3][4];
            g.setFont(this.underlinedFont);
            // Tabs 1 to 3 load their record through keyOrder and draw it as a one-line list; tab 0
            // draws the profile from userInfo two lines down.
            if (this.detailTabIndex != 0) {
               this.pageData = loadTable(this.dataClient, this.pageData, this.keyOrder[this.detailTabIndex]);
               this.drawList(g, this.pageData, this.dialogX, this.dialogY + this.underlinedFont.getHeight() * 2, this.cardWidth, false, "", "");
               return;
            }
            this.drawProfile(g, this.userInfo, 2);
            return;
         }
         if (this.currentPage.equals("网络连接")) {
            this.commentPanel.paint(g, this.textColor, this.hintTextColor);
            return;
         }
         // On the comment tab a user row shows that user's profile, but messages and achievements
         // opened from the personal center, and guests, show the text panel.
         if (this.tabIndex == 0) {
            if (!this.isGuest && !this.currentPage.equals(this.tabTitles[0]) && !this.currentPage.equals(this.tabTitles[1])) {
               this.drawProfile(g, this.dataClient.getProfile(), 1);
               return;
            }
            this.commentPanel.paint(g, this.textColor, this.hintTextColor);
            return;
         }
         // On other tabs the friend-info page shows a profile and the rest show the text panel.
         if (this.currentPage.equals(this.tabTitles[2])) {
            this.drawProfile(g, this.dataClient.getProfile(), 1);
            return;
         }
         this.commentPanel.paint(g, this.textColor, this.hintTextColor);
         return;
      }
      case 3:
         ++this.detailState;
         // State 3 only collects garbage and moves to state 4, the idle state.
         System.gc();
         break;
      default:
         break;
      }
   }

   /**
    * values must hold at least five entries, in the order of the labels; rowOffset counts text
    * lines from the dialog top, 1 below the title and 2 below the tab strip.
    */
   private void drawProfile(Graphics g, String[] values, int rowOffset) {
      String[] labels = {"昵称：", "签名：", "性别：", "地区：", "等级："};
      g.setFont(this.smallFont);
      g.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
      for (int i = 0; i < labels.length; i++) {
         // Each line is truncated (mode 0) to the panel width minus 15.
         this.drawWrappedText(g, new StringBuffer(String.valueOf(labels[i])).append(values[i]).toString(), this.dialogX + 5, this.dialogY + this.smallFont.getHeight() * rowOffset + 3 + i * this.smallFont.getHeight(), this.panelWidth - 15, false, "", "", 0, this.smallFont, this.textColor);
      }
   }

   private String drawList(Graphics g, String[][][] rows, int x, int y, int right, boolean twoLine, String prefix, String suffix) {
      int found = 0;
      int count = 0;
      for (int i = 0; i < rows.length; i++) {
         // A row counts as present only when its first column is neither null, empty nor "0".
         if (rows[i][0][0] != null && !rows[i][0][0].equals("") && !rows[i][0][0].equals("0")) {
            count++;
         }
      }
      int height = this.underlinedFont.getHeight();
      int rowHeight;
      if (twoLine) {
         rowHeight = this.underlinedFont.getHeight() * 2;
      } else {
         rowHeight = this.underlinedFont.getHeight() + 2;
      }
      // visibleRows first holds how many rows fit. Example: height 208, y 80, font 16, two-line
      // rows of 32 give (208 - 80 - 16) / 32 = 3; with 7 rows scrollRange is 4.
      this.visibleRows = (this.getHeight() - y - height) / rowHeight;
      this.scrollRange = count - this.visibleRows;
      g.setColor(this.hintTextColor[0], this.hintTextColor[1], this.hintTextColor[2]);
      // With scrolling, lastVisibleRow is the visible count and rowOffsetFlag 1; without,
      // lastVisibleRow is count - 1 and the flag 0. Either way scrollRange + lastVisibleRow -
      // rowOffsetFlag is count - 1, the last row index (4 + 3 - 1 = 6 in the example).
      if (this.scrollRange > 0) {
         this.lastVisibleRow = this.visibleRows;
         this.rowOffsetFlag = 1;
         // The scroll thumb is a 3-pixel column whose height is the area divided by scrollRange +
         // 1 (112 / 5 = 22) and which moves one thumb height per firstRow.
         int barSize = (this.getHeight() - y - this.underlinedFont.getHeight()) / (this.scrollRange + 1);
         g.fillRect(this.getWidth() - 3, y + this.firstRow * barSize + 2, 3, barSize);
      } else {
         this.lastVisibleRow = count - 1;
         this.scrollRange = 0;
         this.rowOffsetFlag = 0;
      }
      for (int i = 0; i < this.rowSuffixes.length; i++) {
         this.rowSuffixes[i] = "";
      }
      // From here visibleRows is the end index, firstRow + fit, capped at the table length; with
      // firstRow 2 in the example rows 2 to 4 are drawn.
      this.visibleRows += this.firstRow;
      if (this.visibleRows > rows.length) {
         this.visibleRows = rows.length;
      }
      int recommendDrawn = 0;
      // Each row's y is y + 2 + (row - firstRow) times the row height, so scrolled-off rows move
      // above the list top.
      for (int row = this.firstRow; row < this.visibleRows; row++) {
         g.setFont(this.underlinedFont);
         // The selected row gets a highlight sized to its first column's text only.
         if (this.selectedRow == row) {
            if (twoLine) {
               g.setColor(this.selectedBgColor[0], this.selectedBgColor[1], this.selectedBgColor[2]);
               g.fillRect(x, y + 2 + this.underlinedFont.getHeight() * 2 * row - this.firstRow * this.underlinedFont.getHeight() * 2, this.underlinedFont.stringWidth(rows[row][0][0]), this.underlinedFont.getHeight());
               g.setColor(this.activeTextColor[0], this.activeTextColor[1], this.activeTextColor[2]);
            } else {
               g.setColor(this.selectedBgColor[0], this.selectedBgColor[1], this.selectedBgColor[2]);
               g.fillRect(x, y + 2 + this.underlinedFont.getHeight() * row - this.firstRow * this.underlinedFont.getHeight(), this.underlinedFont.stringWidth(rows[row][0][0]), this.underlinedFont.getHeight());
               g.setColor(this.activeTextColor[0], this.activeTextColor[1], this.activeTextColor[2]);
            }
         } else {
            g.setColor(this.normalTextColor[0], this.normalTextColor[1], this.normalTextColor[2]);
         }
         if (rows[row][0][0] != null) {
            if (!rows[row][0][0].equals("") && !rows[row][0][0].equals("0")) {
               if (twoLine) {
                  g.drawString(rows[row][0][0], x, y + 2 + this.underlinedFont.getHeight() * 2 * row - this.firstRow * this.underlinedFont.getHeight() * 2, 0);
                  this.drawWrappedText(g, rows[row][0][1], x + this.smallFont.stringWidth(rows[row][0][0]) + 2, y + 2 + this.underlinedFont.getHeight() * 2 * row - this.firstRow * this.underlinedFont.getHeight() * 2, right - x - this.smallFont.stringWidth(rows[row][0][0]) - 10, true, prefix, suffix, 0, this.smallFont, this.textColor);
               } else {
                  g.drawString(rows[row][0][0], x, y + 2 + this.underlinedFont.getHeight() * row - this.firstRow * this.underlinedFont.getHeight(), 0);
                  this.drawWrappedText(g, rows[row][0][1], x + this.smallFont.stringWidth(rows[row][0][0]) + 2, y + 2 + this.underlinedFont.getHeight() * row - this.firstRow * this.underlinedFont.getHeight(), right - x - this.smallFont.stringWidth(rows[row][0][0]) - 10, true, prefix, suffix, 0, this.smallFont, this.textColor);
               }
               // found stays 1 once any row draws; until then the empty-list text is drawn at the
               // list top.
               found = 1;
               // The detail list's key limits in handleDetailKey rely on this per-frame count.
               this.itemCount++;
            }
            // A row whose part 2 has a non-empty first entry and a second entry is marked
            // available.
            if (rows[row][2][0] != null && rows[row][2][1] != null && !rows[row][2][0].equals("")) {
               this.rowAvailable[row] = (byte) row;
            }
         }
         if (found == 0) {
            g.drawString("无最新记录", x, y + 3, 0);
         }
         g.setFont(this.smallFont);
         // Only column 2 passes this loop, which stops at column 3; its text is drawn after the
         // row and added to rowSuffixes in parentheses, ending in "..." when it was cut.
         for (int col = 2; col < rows[row][0].length && col != 3; col++) {
            if (rows[row][0][col] != null && !rows[row][0][col].equals("") && !rows[row][0][col].equals("0")) {
               int extraWidth = 0;
               if (this.tabIndex == 0 && col == 1 && col + 1 < rows[row][0].length) {
                  extraWidth = this.smallFont.stringWidth(new StringBuffer(String.valueOf(rows[row][0][col + 1])).append("(...)").toString());
               }
               int textX;
               if (twoLine) {
                  textX = x + this.underlinedFont.stringWidth(this.rowSuffixes[row]);
               } else {
                  textX = x + this.underlinedFont.stringWidth(rows[row][0][0]) + this.underlinedFont.stringWidth(this.rowSuffixes[row]);
               }
               int textY;
               if (twoLine) {
                  textY = y + 2 + this.underlinedFont.getHeight() * row * 2 - this.firstRow * this.underlinedFont.getHeight() * 2 + this.underlinedFont.getHeight();
               } else {
                  textY = y + 2 + this.underlinedFont.getHeight() * row - this.firstRow * this.underlinedFont.getHeight();
               }
               int drawn = this.drawWrappedText(g, new StringBuffer(String.valueOf(prefix)).append(rows[row][0][col]).toString(), textX, textY, right - textX - extraWidth - 30, true, "", suffix, 0, this.smallFont, this.textColor);
               if (drawn - 1 == rows[row][0][col].length()) {
                  this.rowSuffixes[row] = new StringBuffer(String.valueOf(this.rowSuffixes[row])).append("(").append(rows[row][0][col].substring(0, drawn - 1)).append(")").toString();
               } else {
                  this.rowSuffixes[row] = new StringBuffer(String.valueOf(this.rowSuffixes[row])).append("(").append(rows[row][0][col].substring(0, Math.max(drawn - 1, 0))).append("...)").toString();
               }
            }
         }
         // Column 3 on the comment tab is a selectable link on the second text line; row 0 shows
         // it bare, later rows in parentheses and indented 5 pixels.
         if (rows[row][0].length == 4) {
            if (!rows[row][0][3].equals("") && this.tabIndex == 0) {
               String open = "";
               String close = "";
               int indent = 0;
               if (row != 0) {
                  open = "(";
                  close = ")";
                  indent = 5;
               }
               int[] color;
               if (this.focusedItem == row) {
                  g.setColor(this.selectedBgColor[0], this.selectedBgColor[1], this.selectedBgColor[2]);
                  g.fillRect(x + this.underlinedFont.stringWidth(this.rowSuffixes[row]) + indent, y + 2 + this.underlinedFont.getHeight() * row * 2 - this.firstRow * this.underlinedFont.getHeight() * 2 + this.underlinedFont.getHeight(), this.underlinedFont.stringWidth(new StringBuffer(String.valueOf(open)).append(rows[row][0][3]).append(close).toString()), this.underlinedFont.getHeight());
                  color = this.activeTextColor;
               } else {
                  color = this.normalTextColor;
               }
               g.setColor(color[0], color[1], color[2]);
               g.setFont(this.underlinedFont);
               g.drawString(new StringBuffer(String.valueOf(open)).append(rows[row][0][3]).append(close).toString(), x + this.underlinedFont.stringWidth(this.rowSuffixes[row]) + indent, y + 2 + this.underlinedFont.getHeight() * row * 2 - this.firstRow * this.underlinedFont.getHeight() * 2 + this.underlinedFont.getHeight(), 0);
            } else if (this.tabIndex == 0 && recommendDrawn == 0 && !this.currentPage.equals("个人中心")) {
               recommendDrawn = 1;
               int[] color;
               if (this.focusedItem == row) {
                  g.setColor(this.selectedBgColor[0], this.selectedBgColor[1], this.selectedBgColor[2]);
                  g.fillRect(x + this.underlinedFont.stringWidth(this.rowSuffixes[row]), y + 2 + this.underlinedFont.getHeight() * row * 2 - this.firstRow * this.underlinedFont.getHeight() * 2 + this.underlinedFont.getHeight(), this.underlinedFont.stringWidth("推荐好友"), this.underlinedFont.getHeight());
                  color = this.activeTextColor;
               } else {
                  color = this.normalTextColor;
               }
               this.drawWrappedText(g, "推荐好友", x + this.underlinedFont.stringWidth(this.rowSuffixes[row]), y + 2 + this.underlinedFont.getHeight() * row * 2 - this.firstRow * this.underlinedFont.getHeight() * 2 + this.underlinedFont.getHeight(), right - this.underlinedFont.stringWidth(this.rowSuffixes[row]) - 10, true, "", "", 0, this.underlinedFont, color);
            }
         }
      }
      return null;
   }

   /**
    * 绘制文本：mode为0时截断显示，为1时来回滚动显示，其他值直接带括号显示
    * @return mode为0时返回显示的字符数，为1时返回超出宽度，否则为0
    */
   private int drawWrappedText(Graphics g, String text, int x, int y, int maxWidth, boolean withSuffix, String open, String close, int mode, Font font, int[] color) {
      // A non-positive width draws nothing and returns 0.
      if (maxWidth <= 0) {
         return 0;
      }
      g.setFont(font);
      g.setColor(color[0], color[1], color[2]);
      // On tabs 2 and 3 outside the detail dialog, text is drawn plainly without measuring, unless
      // the opening bracket is "【", as for list titles.
      if (this.tabIndex != 2 && this.tabIndex != 3 || this.screenState == 2 || open.equals("【")) {
         // Widths are estimated as length times the width of one wide glyph, which suits Chinese
         // text.
         int charWidth = font.stringWidth("楷");
         int textWidth = text.length() * charWidth;
         if (mode == 0) {
            int fit;
            // Example for mode 0: glyph width 12, maxWidth 100, 10 characters give width 120, so
            // fit = 100 / 12 = 8 and "...." plus close is drawn after the eighth character.
            if (maxWidth - textWidth < 0) {
               fit = maxWidth / charWidth;
            } else {
               fit = text.length();
            }
            if (fit != text.length()) {
               g.drawString(new StringBuffer("....").append(close).toString(), x + font.substringWidth(text, 0, fit), y, 0);
            } else if (withSuffix) {
               g.drawString(close, x + font.substringWidth(text, 0, fit), y, 0);
            }
            g.drawSubstring(text, 0, fit, x, y, 0);
            return fit;
         }
         if (mode == 1) {
            int overflow;
            if (maxWidth - textWidth < 0) {
               // Example for mode 1: width 120 and maxWidth 100 give overflow 120 - (100 - 12) =
               // 32, so textScrollOffset swings between 0 and 32, one pixel per call.
               overflow = textWidth - (maxWidth - charWidth);
            } else {
               overflow = 0;
            }
            String full = new StringBuffer(String.valueOf(open)).append(text).append(close).toString();
            // Only the characters that reach the visible width plus the current offset are drawn
            // one by one; shorter text is drawn whole.
            int chars = (maxWidth + charWidth + this.textScrollOffset) / charWidth;
            if (chars <= full.length()) {
               for (int i = 0; i < chars; i++) {
                  g.drawSubstring(full, i, 1, x - this.textScrollOffset + charWidth * i, y, 0);
               }
            } else {
               g.drawString(full, x - this.textScrollOffset, y, 0);
            }
            if (overflow != 0) {
               if (!this.scrollBack) {
                  this.textScrollOffset++;
                  if (this.textScrollOffset >= overflow) {
                     this.scrollBack = true;
                  }
               } else if (this.scrollBack) {
                  this.textScrollOffset--;
                  if (this.textScrollOffset <= 0) {
                     this.scrollBack = false;
                  }
               }
            }
            return overflow;
         }
         g.drawString(new StringBuffer(String.valueOf(open)).append(text).append(close).toString(), x, y, 0);
         return 0;
      }
      g.drawString(text, x, y, 0);
      return 0;
   }

   private static String[][][] loadTable(DataClient client, String[][][] table, String key) {
      // Selects the record once, then each row; part 0 gets one value per column and each later
      // part is replaced by the array DataClient returns for part - 1.
      client.selectRecord(key);
      for (int row = 0; row < table.length; row++) {
         client.selectRow(row);
         for (int col = 0; col < table[row][0].length; col++) {
            table[row][0][col] = client.getValue(col);
         }
         for (int part = 1; part < table[row].length; part++) {
            table[row][part] = client.getValues(part - 1);
         }
      }
      // Returns the same array it was given, now filled.
      return table;
   }

   private void drawTopBar(Graphics g) {
      String title = "玩友社区";
      // The version string goes just right of the title, 2 pixels past its end.
      int versionX = this.logoImage.getWidth() + 7 + this.titleFont.stringWidth(title);
      g.setFont(this.titleFont);
      g.setColor(this.topBarColor[0], this.topBarColor[1], this.topBarColor[2]);
      // The green bar covers the logo height plus 4 pixels; the bottom bar for the soft-key labels
      // is filled in the same call.
      g.fillRect(0, 0, this.getWidth(), this.logoImage.getHeight() + 4);
      g.drawImage(this.logoImage, 2, 2, 0);
      g.setColor(this.titleTextColor[0], this.titleTextColor[1], this.titleTextColor[2]);
      g.drawString(title, this.logoImage.getWidth() + 5, 8, 0);
      g.setFont(this.smallFont);
      g.setColor(this.menuBgColor[0], this.menuBgColor[1], this.menuBgColor[2]);
      g.fillRect(0, this.getHeight() - this.underlinedFont.getHeight(), this.getWidth(), this.underlinedFont.getHeight());
      g.setColor(this.titleTextColor[0], this.titleTextColor[1], this.titleTextColor[2]);
      g.drawString(this.version, versionX, 13, 0);
   }

   private void drawMenu(Graphics g) {
      // Hidden while a request runs and on the detail dialog, which draws its own buttons.
      if (!this.fetching && 2 != this.screenState) {
         g.setFont(this.underlinedFont);
         String menuLabel = "菜单";
         g.setColor(this.menuTextColor[0], this.menuTextColor[1], this.menuTextColor[2]);
         g.drawString(menuLabel, 0, this.getHeight() - this.underlinedFont.getHeight(), 0);
         String rightLabel;
         if (this.menuVisible) {
            rightLabel = "返回";
         } else {
            rightLabel = "社区";
         }
         // The right label is placed using the width of the left label; both are two characters.
         g.drawString(rightLabel, this.getWidth() - this.underlinedFont.stringWidth(menuLabel) - 5, this.getHeight() - this.underlinedFont.getHeight(), 0);
         if (this.menuVisible) {
            int length = this.menuItems.length;
            g.setFont(this.smallFont);
            g.setColor(this.menuBgColor[0], this.menuBgColor[1], this.menuBgColor[2]);
            // When ready, the items are stacked above the bottom bar. Example: 4 items and font 16
            // on a 208-pixel screen start at 208 - 80 = 128.
            if (this.menuReady) {
               g.fillRect(0, this.getHeight() - this.underlinedFont.getHeight() * (length + 1), this.underlinedFont.stringWidth("推荐好友") + 5, this.underlinedFont.getHeight() * length);
               for (int i = 0; i < length; i++) {
                  int itemY = this.getHeight() - this.underlinedFont.getHeight() * (length + 1) + this.underlinedFont.getHeight() * i;
                  if (this.menuSelection == i) {
                     g.setColor(this.selectedMenuBgColor[0], this.selectedMenuBgColor[1], this.selectedMenuBgColor[2]);
                     g.fillRect(0, itemY, this.underlinedFont.stringWidth("推荐好友"), this.underlinedFont.getHeight());
                     g.setColor(this.menuHighlightColor[0], this.menuHighlightColor[1], this.menuHighlightColor[2]);
                  } else {
                     g.setColor(this.menuNormalTextColor[0], this.menuNormalTextColor[1], this.menuNormalTextColor[2]);
                  }
                  g.drawString(this.menuItems[i], 0, itemY, 0);
               }
               return;
            }
            int fullHeight = this.underlinedFont.getHeight() * length;
            // Opening grows the height by half its full size per frame, so with 4 items of 16
            // pixels it goes 0, 32, 64 and is ready on the second frame.
            if (this.menuOpening) {
               if (this.menuHeight < fullHeight) {
                  this.menuHeight += fullHeight / 2;
               }
               if (this.menuHeight >= fullHeight) {
                  this.menuHeight = fullHeight;
                  this.menuReady = true;
               }
            } else {
               // Closing redraws the home screen under the shrinking box and takes a third of its
               // width and height per frame, then hides the menu.
               this.drawHeaderAnimation(g);
               this.drawMainArea(g);
               this.drawTopBar(g);
               g.setColor(this.menuBgColor[0], this.menuBgColor[1], this.menuBgColor[2]);
               if (this.menuWidth > 0) {
                  this.menuWidth -= this.underlinedFont.stringWidth("推荐好友") / 3;
               }
               if (this.menuHeight > 0) {
                  this.menuHeight -= fullHeight / 3;
               }
               if (this.menuWidth <= 0 && this.menuHeight <= 0) {
                  this.menuHeight = 0;
                  this.menuWidth = 0;
                  this.menuVisible = false;
                  this.menuReady = true;
               }
            }
            g.fillRect(0, this.getHeight() - this.menuHeight, this.menuWidth, this.menuHeight);
         }
      }
   }

   private void openMenu() {
      // Starts the slide from zero height at full width.
      this.menuHeight = 0;
      this.menuWidth = this.underlinedFont.stringWidth("推荐好友") + 5;
      this.menuOpening = true;
      this.menuReady = false;
   }

   private void closeMenu() {
      // menuVisible stays true, so drawMenu runs the closing animation and hides the menu when it
      // ends.
      this.menuOpening = false;
      this.menuReady = false;
   }

   /**
    * Hides the menu at once, without animation.
    */
   private void resetMenu() {
      this.menuOpening = false;
      this.menuHeight = 0;
      this.menuWidth = 0;
      this.menuVisible = false;
   }

   private boolean drawMainArea(Graphics g) {
      int top = this.logoImage.getHeight() + this.infoBarHeight;
      this.loginBoxTop = top + 5;
      int fullHeight = this.underlinedFont.getHeight() * 3 + 17;
      // Saved credentials are applied on the first home draw only; empty entries keep the current
      // values.
      if (this.pendingLoginInfo != null) {
         if (!this.pendingLoginInfo[0].equals("")) {
            this.phoneNumber = this.pendingLoginInfo[0];
         }
         if (!this.pendingLoginInfo[1].equals("")) {
            this.password = this.pendingLoginInfo[1];
         }
         this.pendingLoginInfo = null;
      }
      // Mode 0 grows the bar until it reaches full height, then draws the login form; mode 1
      // shrinks it, then draws the info bar; mode 3 redraws the bar once.
      switch (this.viewMode) {
      case 0:
         // expandBar returns the target only when the bar is full; until then just the bar
         // background is filled.
         if (fullHeight != this.expandBar(fullHeight)) {
            g.setColor(this.bodyBgColor[0], this.bodyBgColor[1], this.bodyBgColor[2]);
            g.fillRect(0, top, this.getWidth(), this.barHeight);
            break;
         }
         this.drawLoginForm(g);
         break;
      case 1:
         if (fullHeight != this.collapseBar(fullHeight)) {
            g.setColor(this.bodyBgColor[0], this.bodyBgColor[1], this.bodyBgColor[2]);
            g.fillRect(0, top, this.getWidth(), this.barHeight);
            break;
         }
         this.drawInfoPage(g, top);
         break;
      case 3:
         // headerDrawn keeps carousel mode from redrawing the bar every frame; enterCarousel
         // clears it so the bar is drawn once without focus highlight.
         if (!this.headerDrawn && this.savedMode == 1) {
            this.drawInfoPage(g, top);
            this.headerDrawn = true;
            break;
         }
         if (!this.headerDrawn) {
            this.drawLoginForm(g);
            this.headerDrawn = true;
         }
         break;
      default:
         break;
      }
      return false;
   }

   private void drawMarquee(Graphics g) {
      g.setColor(this.bodyBgColor[0], this.bodyBgColor[1], this.bodyBgColor[2]);
      g.fillRect(0, this.logoImage.getHeight() + 4, this.getWidth(), this.infoBarHeight + 1);
      g.setFont(this.smallFont);
      g.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
      // Row 2 of record s0 holds the online count in column 0.
      if (this.marqueeStarted == 0) {
         this.marqueeStarted = 1;
         this.dataClient.selectRecord("s0");
         this.dataClient.selectRow(2);
         this.onlineCount = this.dataClient.getValue(0);
      }
      int textY = this.logoImage.getHeight() + 5;
      int prefixWidth = this.smallFont.stringWidth("现在有");
      // A count of "0" is shown as "??".
      if (this.onlineCount.equals("0")) {
         this.onlineCount = "??";
      }
      g.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
      String text = new StringBuffer("现在有").append(this.onlineCount).append("位真实玩友在陪你一起玩！").toString();
      this.infoBarHeight = this.underlinedFont.getHeight() + 5;
      g.drawString(text, this.marqueeOffset, textY, 0);
      g.setFont(this.underlinedFont);
      // When the count has focus it is highlighted and the marquee stays at the left edge.
      if (this.focusIndex == 0) {
         g.setColor(this.selectedBgColor[0], this.selectedBgColor[1], this.selectedBgColor[2]);
         g.fillRect(prefixWidth + this.marqueeOffset, textY, this.smallFont.stringWidth(this.onlineCount), this.smallFont.getHeight());
         g.setColor(this.activeTextColor[0], this.activeTextColor[1], this.activeTextColor[2]);
      } else {
         g.setColor(this.normalTextColor[0], this.normalTextColor[1], this.normalTextColor[2]);
      }
      g.drawString(this.onlineCount, prefixWidth + this.marqueeOffset, textY, 0);
      if (this.focusIndex == 0) {
         this.marqueeOffset = 0;
         return;
      }
      // Text wider than the screen scrolls back and forth: overflow = text width - screen width,
      // e.g. 300 - 176 = 124, and the offset moves one pixel per frame between 0 and -124.
      int overflow = this.smallFont.stringWidth(text) - this.getWidth();
      if (overflow > 0) {
         if (this.marqueeReverse) {
            if (this.marqueeOffset > -overflow) {
               this.marqueeOffset--;
               return;
            }
            this.marqueeReverse = false;
            return;
         }
         if (this.marqueeOffset < 0) {
            this.marqueeOffset++;
            return;
         }
         this.marqueeReverse = true;
      }
   }

   private void drawInfoPage(Graphics g, int top) {
      String infoLabel = "信息";
      String activateLabel = "";
      String levelLabel = "等级：";
      // Before activation an activate label follows the info label, and the info label is pushed
      // left by its width.
      if (!this.activated) {
         activateLabel = "激活";
      }
      // The profile is loaded once and kept, so later changes on the server are not picked up
      // here.
      if (this.userInfo == null) {
         this.userInfo = this.loadUserInfo();
      }
      String nickname = this.userInfo[0];
      String level = this.userInfo[4];
      this.infoRowY = top + 4;
      this.drawMarquee(g);
      g.setColor(this.bodyBgColor[0], this.bodyBgColor[1], this.bodyBgColor[2]);
      g.fillRect(0, top, this.getWidth(), this.barHeight);
      // Highlights only apply on the info bar itself (mode 1), not while focus is in the carousel.
      if (this.focusIndex == 1 && this.viewMode == 1) {
         g.setColor(this.selectedBgColor[0], this.selectedBgColor[1], this.selectedBgColor[2]);
         g.fillRect(this.getWidth() - this.underlinedFont.stringWidth(new StringBuffer(String.valueOf(infoLabel)).append(activateLabel).toString()) - 5, this.infoRowY, this.underlinedFont.stringWidth(infoLabel), this.underlinedFont.getHeight());
         g.setColor(this.activeTextColor[0], this.activeTextColor[1], this.activeTextColor[2]);
      } else {
         g.setColor(this.normalTextColor[0], this.normalTextColor[1], this.normalTextColor[2]);
      }
      g.setFont(this.underlinedFont);
      g.drawString(infoLabel, this.getWidth() - this.underlinedFont.stringWidth(new StringBuffer(String.valueOf(infoLabel)).append(activateLabel).toString()) - 5, this.infoRowY, 0);
      if (!this.activated) {
         if (this.focusIndex == 2 && this.viewMode == 1) {
            g.setColor(this.selectedBgColor[0], this.selectedBgColor[1], this.selectedBgColor[2]);
            g.fillRect(this.getWidth() - this.underlinedFont.stringWidth(activateLabel) - 2, this.infoRowY, this.underlinedFont.stringWidth(activateLabel), this.underlinedFont.getHeight());
            g.setColor(this.activeTextColor[0], this.activeTextColor[1], this.activeTextColor[2]);
         } else {
            g.setColor(this.normalTextColor[0], this.normalTextColor[1], this.normalTextColor[2]);
         }
         g.setFont(this.underlinedFont);
         g.drawString(activateLabel, this.getWidth() - this.underlinedFont.stringWidth(activateLabel) - 2, this.infoRowY, 0);
      }
      g.setFont(this.smallFont);
      // statusText and statusLabel are kept so paint's state 1 can continue the scroll started
      // here.
      this.statusText = new StringBuffer(String.valueOf(nickname)).append(levelLabel).append(level).toString().trim();
      this.statusLabel = new StringBuffer(String.valueOf(activateLabel)).append(infoLabel).toString();
      this.drawWrappedText(g, this.statusText, 0, this.infoRowY, this.getWidth() - this.smallFont.stringWidth(this.statusLabel) - 15, false, "", "", 1, this.smallFont, this.textColor);
   }

   private void drawHeaderAnimation(Graphics g) {
      // The full slide is three text lines plus 18; with font 16 that is 66, reached in 11 steps
      // of 6.
      int fullHeight = this.underlinedFont.getHeight() * 3 + 18;
      int base = this.logoImage.getHeight() + this.infoBarHeight + 2;
      switch (this.viewMode) {
      case 0:
         // Login mode slides the bands down to the full height; info mode slides them back up to
         // one text line. Both mark the animation done when they arrive.
         if (this.slideOffset < fullHeight) {
            this.slideOffset += fullHeight / 10;
         } else {
            this.slideOffset = fullHeight;
            this.animationDone = true;
            this.infoBarShown = false;
         }
         g.setColor(16777215);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         g.setColor(this.bandColor[0], this.bandColor[1], this.bandColor[2]);
         g.fillRect(0, base + 5 + this.slideOffset, this.getWidth(), this.underlinedFont.getHeight());
         break;
      case 1: {
         int minHeight = this.underlinedFont.getHeight();
         if (this.slideOffset > minHeight) {
            this.slideOffset -= fullHeight / 10;
         } else {
            this.slideOffset = minHeight;
            this.animationDone = true;
            this.infoBarShown = true;
         }
         g.setColor(16777215);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         break;
      }
      default:
         break;
      }
      // The band, the tab strip and the list background all hang from base + slideOffset, so they
      // move together with the bar.
      g.setColor(this.bandColor[0], this.bandColor[1], this.bandColor[2]);
      g.fillRect(0, base + 2 + this.slideOffset, this.getWidth(), this.underlinedFont.getHeight() + 3);
      g.setColor(this.accentColor[0], this.accentColor[1], this.accentColor[2]);
      g.fillRect(0, base + 5 + this.slideOffset + this.underlinedFont.getHeight(), this.getWidth(), this.underlinedFont.getHeight());
      g.setColor(this.listBgColor[0], this.listBgColor[1], this.listBgColor[2]);
      g.fillRect(0, base + 5 + this.slideOffset + this.underlinedFont.getHeight() * 2 + 1, this.getWidth(), this.getHeight() - (base + this.slideOffset));
      g.setColor(16777215);
      g.drawLine(0, base - this.infoBarHeight, this.getWidth(), base - this.infoBarHeight);
      g.drawLine(0, base + 4 + this.slideOffset, this.getWidth(), base + 4 + this.slideOffset);
      g.drawLine(0, base + 5 + this.slideOffset + this.underlinedFont.getHeight(), this.getWidth(), base + 5 + this.slideOffset + this.underlinedFont.getHeight());
      g.drawLine(0, base + 5 + this.underlinedFont.getHeight() * 2 + this.slideOffset, this.getWidth(), base + 5 + this.underlinedFont.getHeight() * 2 + this.slideOffset);
      // An extra separator below the first comment row is drawn only when the comment list is not
      // scrolled.
      if (this.tabIndex == 0 && this.firstRow == 0) {
         g.drawLine(0, base + 5 + this.underlinedFont.getHeight() * 4 + this.slideOffset, this.getWidth(), base + 5 + this.underlinedFont.getHeight() * 4 + this.slideOffset);
      }
      // drawCarousel returns true once it stops on a tab; a change of tab resets loadStage so the
      // new list loads on the next step.
      if (this.drawCarousel(g, base + 5 + this.slideOffset, 5, this.carouselTarget)) {
         try {
            // Any exception from this division is swallowed and the tab stays unchanged.
            this.tabIndex = Math.abs(this.carouselOffset) / this.carouselSpacing;
            if (this.tabIndex != this.lastTabIndex) {
               this.loadStage = 0;
               this.lastTabIndex = this.tabIndex;
            }
         } catch (Exception e) {
         }
      }
      this.drawTabList(g, base);
   }

   private void resetListFocus() {
      this.detailTabIndex = 0;
      this.selectedRow = 0;
      this.focusedItem = -1;
      this.savedFocus = -1;
      this.savedRow = 0;
      this.firstRow = 0;
   }

   private void drawTabList(Graphics g, int base) {
      // Stage 0 loads and returns without drawing, so the list appears one frame later; stage 1
      // draws and hands over to paint's state 1.
      switch (this.loadStage) {
      case 0: {
         this.rowAvailable = null;
         this.rowAvailable = new byte[10];
         this.listData = null;
         // All rows start marked unavailable until drawList sees their part 2 data.
         for (int i = 0; i < this.rowAvailable.length; i++) {
            this.rowAvailable[i] = -1;
         }
         String[][][] table;
         // The comment tab gets 7 rows of 5 parts, other tabs 10 rows of 4.
         if (this.tabIndex == 0) {
            table = new String[7][5][4];
         } else {
            table = new String[10][4][4];
         }
         try {
            this.listData = loadTable(this.dataClient, table, this.tabKeys[this.tabIndex]);
         } catch (Exception e) {
            this.listTitle = new StringBuffer(String.valueOf(this.listTitle)).append(e).toString();
         }
         if (this.tabIndex == 0) {
            this.listTitle = new StringBuffer("对《").append(this.gameName).append("》的评论").toString();
         } else {
            this.listTitle = this.recommendTitles[this.tabIndex - 1];
         }
         ++this.loadStage;
         return;
      }
      case 1: {
         g.setColor(0);
         g.setFont(this.smallFont);
         this.contentTop = base + 6 + this.underlinedFont.getHeight() + this.slideOffset;
         // The title is drawn in brackets with mode 2, so it is neither cut nor scrolled here.
         this.drawWrappedText(g, this.listTitle, 0, this.contentTop, this.getWidth(), false, "【", "】", 2, this.smallFont, this.commentTextColor);
         boolean twoLine;
         String prefix;
         // Comments use two-line rows with a "says" prefix; other tabs use one-line rows.
         if (this.tabIndex == 0) {
            twoLine = true;
            prefix = "说";
         } else {
            twoLine = false;
            prefix = "";
         }
         this.drawList(g, this.listData, 0, base + 6 + this.underlinedFont.getHeight() * 2 + this.slideOffset - 2, this.getWidth() - 15, twoLine, prefix, "");
         // On the bars the list stops updating only after the slide animation ends; in carousel or
         // list mode, with the carousel at rest, the bar is redrawn and updating stops at once.
         if (this.viewMode != 3 && this.viewMode != 4 || this.scrolling) {
            if (this.animationDone) {
               this.animationDone = false;
               this.screenState = 1;
            }
         } else {
            if (this.infoBarShown) {
               this.drawInfoPage(g, this.logoImage.getHeight() + this.infoBarHeight);
            } else {
               this.drawLoginForm(g);
            }
            this.screenState = 1;
         }
         // Resets the text scroll so paint's state 1 starts scrolling from the left.
         this.scrollBack = false;
         this.textScrollOffset = 0;
         System.gc();
         break;
      }
      default:
         break;
      }
   }

   /**
    * 绘制轮播标签，滚动到目标位置时返回true
    */
   private boolean drawCarousel(Graphics g, int top, int count, int target) {
      g.setFont(this.smallFont);
      g.setColor(16777215);
      g.drawLine(0, top + this.underlinedFont.getHeight(), this.getWidth(), top + this.underlinedFont.getHeight());
      // Cells are one text line square with 10 pixels between them, starting from the screen
      // centre.
      this.carouselSpacing = this.underlinedFont.getHeight() + 10;
      int left = (this.getWidth() - this.carouselSpacing) / 2;
      switch (this.viewMode) {
      case 3:
      case 4:
         for (int i = 0; i < count; i++) {
            // The cell whose position matches the offset is the current tab; it is coloured,
            // framed and flanked by arrows, with the left arrow hidden at tab 0 and the right one
            // at tab 4.
            if (this.carouselOffset == -(i * this.carouselSpacing)) {
               g.setColor(this.scrollArrowColor[0], this.scrollArrowColor[1], this.scrollArrowColor[2]);
            } else {
               g.setColor(this.scrollTrackColor[0], this.scrollTrackColor[1], this.scrollTrackColor[2]);
            }
            g.fillRect(left + 4 + this.carouselSpacing * i + this.carouselOffset, top, this.underlinedFont.getHeight(), this.underlinedFont.getHeight());
            if (this.carouselOffset == -(i * this.carouselSpacing)) {
               g.setColor(this.scrollArrowColor[0], this.scrollArrowColor[1], this.scrollArrowColor[2]);
               for (int j = 0; j < 3; j++) {
                  if (target > 0) {
                     g.drawLine(left + j, top - j + this.underlinedFont.getHeight() / 2, left + j, top + j + this.underlinedFont.getHeight() / 2);
                  }
                  if (target < 4) {
                     g.drawLine(left + 6 + j + this.underlinedFont.getHeight(), top + 2 - j + this.underlinedFont.getHeight() / 2, left + 6 + j + this.underlinedFont.getHeight(), top - 2 + j + this.underlinedFont.getHeight() / 2);
                  }
               }
               g.setColor(this.scrollBorderColor[0], this.scrollBorderColor[1], this.scrollBorderColor[2]);
               g.drawRect(left + 4, top, this.underlinedFont.getHeight(), this.underlinedFont.getHeight());
            }
            g.setColor(16777215);
            g.drawChar(this.carouselLetters[i], left + 6 + this.carouselSpacing * i + this.carouselOffset, top, 0);
         }
         // The slide moves a quarter of the spacing per frame. Example: font 16 gives spacing 26
         // and step 6, so moving to tab 1 goes 0, -6, -12, -18, -24, -30, then snaps to -26 and
         // returns true.
         if (this.scrolling) {
            if (this.carouselIndex > target) {
               if (this.carouselOffset < -(target * this.carouselSpacing)) {
                  this.carouselOffset += this.carouselSpacing / 4;
                  break;
               }
               this.carouselIndex = (byte) target;
               this.scrolling = false;
               this.carouselOffset = -(target * this.carouselSpacing);
               return true;
            }
            if (this.carouselOffset > -(target * this.carouselSpacing)) {
               this.carouselOffset -= this.carouselSpacing / 4;
               break;
            }
            this.carouselIndex = (byte) target;
            this.scrolling = false;
            this.carouselOffset = -(target * this.carouselSpacing);
            return true;
         }
         break;
      default:
         for (int i = 0; i < count; i++) {
            g.setColor(this.scrollTrackColor[0], this.scrollTrackColor[1], this.scrollTrackColor[2]);
            g.fillRect(left + 4 + this.carouselSpacing * i + this.carouselOffset, top, this.underlinedFont.getHeight(), this.underlinedFont.getHeight());
            g.setColor(16777215);
            g.drawChar(this.carouselLetters[i], left + 6 + this.carouselSpacing * i + this.carouselOffset, top, 0);
         }
         break;
      }
      return false;
   }

   private void drawLoginForm(Graphics g) {
      String accountLabel = "账号";
      String passwordLabel = "密码";
      this.drawMarquee(g);
      // The fields start right of the label and are as wide as twelve digits.
      this.loginFieldX = 10 + this.underlinedFont.stringWidth(accountLabel);
      this.fieldWidth = this.underlinedFont.stringWidth("888888888888");
      this.fieldHeight = this.underlinedFont.getHeight();
      this.passwordRowOffset = this.underlinedFont.getHeight() + 10;
      g.setColor(this.bodyBgColor[0], this.bodyBgColor[1], this.bodyBgColor[2]);
      g.fillRect(0, this.loginBoxTop, this.getWidth(), this.barHeight);
      g.setFont(this.smallFont);
      g.setColor(this.textColor[0], this.textColor[1], this.textColor[2]);
      g.drawString(accountLabel, 5, this.loginBoxTop + 5, 0);
      g.drawString(passwordLabel, 5, this.loginBoxTop + this.passwordRowOffset, 0);
      g.setFont(this.underlinedFont);
      if (this.focusIndex == 1) {
         g.setColor(this.inputActiveColor[0], this.inputActiveColor[1], this.inputActiveColor[2]);
      } else {
         g.setColor(this.inputInactiveColor[0], this.inputInactiveColor[1], this.inputInactiveColor[2]);
      }
      g.fillRect(this.loginFieldX, this.loginBoxTop + 5, this.fieldWidth, this.fieldHeight);
      if (this.focusIndex == 2) {
         g.setColor(this.inputActiveColor[0], this.inputActiveColor[1], this.inputActiveColor[2]);
      } else {
         g.setColor(this.inputInactiveColor[0], this.inputInactiveColor[1], this.inputInactiveColor[2]);
      }
      g.fillRect(this.loginFieldX, this.loginBoxTop + this.passwordRowOffset, this.fieldWidth, this.fieldHeight);
      g.setColor(this.borderColor[0], this.borderColor[1], this.borderColor[2]);
      g.drawRect(this.loginFieldX, this.loginBoxTop + 5, this.fieldWidth, this.fieldHeight);
      g.drawRect(this.loginFieldX, this.loginBoxTop + this.passwordRowOffset, this.fieldWidth, this.fieldHeight);
      g.setColor(0);
      g.setFont(this.smallFont);
      g.drawString(this.phoneNumber, this.loginFieldX + 2, this.loginBoxTop + 6, 0);
      // The password is always shown as six asterisks, whatever its length.
      if (!this.password.equals("") && this.password != null) {
         g.drawString("******", this.loginFieldX + 2, this.loginBoxTop + this.passwordRowOffset + 1, 0);
      }
      g.setFont(this.underlinedFont);
      this.loginButtonRowY = this.loginBoxTop + this.passwordRowOffset + this.underlinedFont.getHeight() + 5;
      // Button x is 10 + (label width + 5) * i; pointerPressed repeats this formula, so the two
      // must change together.
      for (int i = 0; i < this.loginButtonLabels.length; i++) {
         if (this.focusIndex == i + 3) {
            g.setColor(this.selectedBgColor[0], this.selectedBgColor[1], this.selectedBgColor[2]);
            g.fillRect(10 + (this.underlinedFont.stringWidth(this.loginButtonLabels[i]) + 5) * i, this.loginButtonRowY, this.underlinedFont.stringWidth(this.loginButtonLabels[i]), this.underlinedFont.getHeight());
            g.setColor(this.activeTextColor[0], this.activeTextColor[1], this.activeTextColor[2]);
         } else {
            g.setColor(this.normalTextColor[0], this.normalTextColor[1], this.normalTextColor[2]);
         }
         g.drawString(this.loginButtonLabels[i], 10 + (this.underlinedFont.stringWidth(this.loginButtonLabels[i]) + 5) * i, this.loginButtonRowY, 0);
      }
   }

   private int expandBar(int target) {
      // Grows by a quarter of the target per call. Example: target 65 (font 16) gives 16, 32, 48,
      // 64, 80, then 65, which is the first return equal to the target.
      if (this.barHeight < target) {
         this.barHeight += target / 4;
         return this.barHeight;
      }
      this.barHeight = target;
      return target;
   }

   private int collapseBar(int target) {
      // Shrinks by a quarter of the target while above one text line plus 6. Example from 65 with
      // font 16: 49, 33, 17, then the height is set to 21 and the target is returned so the info
      // bar is drawn.
      if (this.barHeight > this.underlinedFont.getHeight() + 6) {
         this.barHeight -= target / 4;
         return this.barHeight;
      }
      this.barHeight = this.underlinedFont.getHeight() + 5;
      return target;
   }

   private String[] getSavedLogin() {
      // Returns DataClient's array itself; drawMainArea clears its own reference after use.
      return this.dataClient.savedLogin;
   }

   private String[] loadUserInfo() {
      String[] info = new String[5];
      // Row 0 of the profile record holds nickname, signature, gender, region and level in columns
      // 0 to 4, the order drawProfile expects.
      this.dataClient.selectRecord(this.profileKey);
      this.dataClient.selectRow(0);
      info[0] = this.dataClient.getValue(0);
      info[1] = this.dataClient.getValue(1);
      info[2] = this.dataClient.getValue(2);
      info[3] = this.dataClient.getValue(3);
      info[4] = this.dataClient.getValue(4);
      // userData[1] later fills the user parameter in community URLs.
      this.userData = this.dataClient.getValues(0);
      return info;
   }

   private void closeDetail() {
      // With the menu open on the home screen, the right soft key only moves the highlight to the
      // first item.
      if (this.menuVisible && this.screenState != 2) {
         this.menuSelection = 0;
      } else {
         this.menuSelection = -1;
         this.screenState = 0;
         this.defaultLabel = "社区";
         this.actionLabel = this.defaultLabel;
         this.resetMenu();
         // Pages opened from the personal center also clear the list selection so the home list
         // starts without focus.
         if (this.currentPage.equals("个人中心") || this.currentPage.equals(this.tabTitles[0]) || this.currentPage.equals(this.tabTitles[1]) || this.currentPage.equals(this.tabTitles[2])) {
            this.selectedRow = -1;
            this.focusedItem = -1;
         }
      }
      this.previousPage = "";
      this.currentPage = "";
      // Clears the page names and the extra detail data so the next dialog starts clean.
      this.dataClient.detailExtras = null;
   }

   /**
    * Returns true when the key was used by the open menu, so keyPressed stops there.
    */
   private boolean handleMenuKey(int key) {
      switch (key) {
      case 1:
      case KEY_NUM2:
         if (this.menuVisible && this.menuReady) {
            if (this.menuSelection > 0) {
               this.menuSelection--;
            }
            return true;
         }
         break;
      case 2:
      case KEY_NUM8:
         if (this.menuVisible && this.menuReady) {
            int length = this.menuItems.length;
            if (this.menuSelection < length - 1) {
               this.menuSelection++;
            }
            return true;
         }
         break;
      case 5:
      case KEY_NUM5:
         if (this.menuVisible && this.menuReady) {
            // Item 0 refreshes, as a logged-in refresh (type 0) or a login (type 1).
            if (this.menuSelection == 0) {
               if (this.loggedIn) {
                  this.requestNetwork(false, 0);
               } else {
                  this.requestNetwork(false, 1);
               }
            } else if (this.menuSelection == 1) {
               // With four items the order is refresh, upload, invite, exit; with five, a comment
               // item sits at index 1 and the rest shift down by one.
               if (this.menuItems.length == 4) {
                  this.showUploadForm();
               } else {
                  this.handleSoftKey(8);
               }
            } else if (this.menuSelection == 2) {
               if (this.menuItems.length == 4) {
                  this.showInviteForm();
               } else {
                  this.showUploadForm();
               }
            } else if (this.menuSelection == 3) {
               if (this.menuItems.length == 4) {
                  this.resetMenu();
                  // Exit hands the display back to the screen that launched the community.
                  Display.getDisplay(this.midlet).setCurrent(this.parentScreen);
                  Thread.yield();
               } else {
                  this.showInviteForm();
               }
            } else if (this.menuSelection == 4 && this.menuItems.length == 5) {
               this.resetMenu();
               Display.getDisplay(this.midlet).setCurrent(this.parentScreen);
               Thread.yield();
            }
            return true;
         }
         break;
      // The left soft key toggles the menu except on the detail dialog and always starts with the
      // first item selected.
      case 6:
         if (this.screenState != 2) {
            if (!this.menuOpening) {
               this.openMenu();
               this.menuVisible = true;
            } else {
               this.closeMenu();
            }
            this.menuSelection = 0;
            this.defaultLabel = "社区";
            this.actionLabel = this.defaultLabel;
         }
         break;
      case 7:
         // The right soft key closes the detail dialog or the menu highlight after handleSoftKey
         // has already run for it.
         this.closeDetail();
         break;
      default:
         break;
      }
      if (this.menuVisible) {
         return true;
      }
      return false;
   }

   private void handleSoftKey(int key) {
      // A missing profile is replaced by two empty strings so the URL gets an empty user value.
      if (this.userData == null) {
         this.userData = new String[2];
         this.userData[0] = this.userData[1] = "";
      }
      // keyPressed calls this for every key; only 6, 7 and 8 do anything.
      String base = new StringBuffer("http://").append(this.dataClient.hosts[0]).append("/zj.aspx?user=").append(this.userData[1]).toString();
      switch (key) {
      case 6: {
         String url;
         // On the home screen with the community label this test passes but none of the labels
         // below match, so nothing happens; on the dialog with that label, or with the edit label,
         // the account page opens.
         if (!this.actionLabel.equals("修改") && (!this.actionLabel.equals("社区") || this.screenState != 2)) {
            if (this.actionLabel.equals("下载")) {
               url = new StringBuffer(String.valueOf(base)).append("&page=/g/dp.aspx&cs=gid&dy=").append(this.listData[this.selectedIndex][1][1]).toString();
            } else if (this.actionLabel.equals("加为好友")) {
               url = new StringBuffer(String.valueOf(base)).append("&page=/user.aspx&cs=user&dy=").append(this.listData[this.selectedIndex][1][1]).toString();
            } else {
               if (!this.actionLabel.equals(this.replyLabels[0])) {
                  // The connect label belongs to the first-request prompt; pressing it starts the
                  // queued request.
                  if (this.actionLabel.equals("连接")) {
                     this.startRequest();
                     return;
                  }
                  return;
               }
               url = new StringBuffer(String.valueOf(base)).append("&page=/user/show.aspx&cs=sid&dy=").append(this.pageData[this.selectedRow][1][1]).toString();
            }
         } else {
            url = new StringBuffer(String.valueOf(base)).append("&page=logdo.aspx&cs=uid&dy=").toString();
         }
         try {
            // The one-second pause follows handing the URL to the platform.
            this.midlet.platformRequest(url);
            Thread.sleep(1000L);
            return;
         } catch (Exception e) {
            e.printStackTrace();
            break;
         }
      }
      case 7:
         // closeMenu leaves menuVisible true, so this path sets menuSelection to 0 and lets
         // drawMenu animate the close.
         if (this.menuVisible) {
            this.closeMenu();
            if (!this.menuVisible) {
               this.menuSelection = -1;
               this.screenState = 0;
               this.defaultLabel = "社区";
               return;
            }
            this.menuSelection = 0;
            return;
         }
         // On the home screen the right soft key opens the URL application property, or the
         // community home page when the property is missing or equals that page.
         if (this.actionLabel.equals("社区") && this.screenState != 2) {
            String appUrl = this.midlet.getAppProperty("URL");
            String homeUrl = new StringBuffer("http://community.example/zj.aspx?user=").append(this.userData[1]).append("&page=logdo.aspx&cs=user&dy=").toString();
            String target;
            if (appUrl == null) {
               target = homeUrl;
            } else if (appUrl.equals("http://community.example")) {
               target = homeUrl;
            } else {
               target = appUrl;
            }
            try {
               this.midlet.platformRequest(target);
               Thread.sleep(1000L);
               return;
            } catch (Exception e) {
               e.printStackTrace();
               return;
            }
         }
         break;
      case 8: {
         // Column 0 of record s0 row 0 is the game id used by the comment page.
         this.dataClient.selectRecord("s0");
         this.dataClient.selectRow(0);
         String gameId = this.dataClient.getValue(0);
         String url = new StringBuffer(String.valueOf(base)).append("&page=/g/pl.aspx&cs=gid&dy=").append(gameId).toString();
         try {
            this.midlet.platformRequest(url);
            Thread.sleep(1000L);
            return;
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }
      default:
         break;
      }
   }

   /**
    * 将机型键码映射为内部动作码
    */
   private int mapKey(int keyCode) {
      // Codes that match no table are returned unchanged, so number keys keep their KEY_NUM
      // values, which differ from the action codes 1 to 7.
      if (keyCode == this.leftSoftKeyCodes[this.keyMapIndex]) {
         return 6;
      }
      if (keyCode == this.rightSoftKeyCodes[this.keyMapIndex]) {
         return 7;
      }
      if (keyCode == this.fireKeyCodes[this.keyMapIndex]) {
         return 5;
      }
      if (keyCode == this.leftKeyCodes[this.keyMapIndex]) {
         return 3;
      }
      if (keyCode == this.rightKeyCodes[this.keyMapIndex]) {
         return 4;
      }
      if (keyCode == this.upKeyCodes[this.keyMapIndex]) {
         return 1;
      }
      if (keyCode == this.downKeyCodes[this.keyMapIndex]) {
         return 2;
      }
      return keyCode;
   }

   public final void keyPressed(int keyCode) {
      int key = this.mapKey(keyCode);
      // Any key restarts text scrolling from the left.
      this.textScrollOffset = 0;
      // Keys are dropped until the detail dialog has finished growing.
      if (this.screenState == 2 && this.detailState < 2) {
         return;
      }
      // Input is ignored for messages 18, 12 and 33, while an invite is sent, and while a request
      // is running.
      if (this.messageCode != 18 && this.messageCode != 12 && this.messageCode != 33 && !this.sendingInvite) {
         if (this.fetching) {
            return;
         }
         // Soft-key actions run first; a running carousel slide then blocks the rest.
         this.handleSoftKey(key);
         if (this.scrolling) {
            return;
         }
         // Resetting to state 0 makes the next frame redraw the whole home screen with the new
         // focus.
         if (this.screenState != 2) {
            this.screenState = 0;
         }
         if (this.handleMenuKey(key)) {
            return;
         }
         if (this.screenState == 2) {
            this.handleDetailKey(key);
            return;
         }
         switch (key) {
         case 1:
         case KEY_NUM2:
            // On either bar, up moves focus toward index 0, the online count.
            if (1 == this.viewMode) {
               if (this.focusIndex > 0) {
                  this.focusIndex--;
                  return;
               }
               break;
            }
            if (this.viewMode == 0) {
               if (this.focusIndex > 0) {
                  this.focusIndex--;
                  return;
               }
               break;
            }
            // Leaving the carousel upward restores the saved bar with focus on its last entry: the
            // last login button, or the activate or info label.
            if (this.viewMode == 3) {
               if (!this.scrolling) {
                  this.viewMode = this.savedMode;
                  if (this.savedMode == 0) {
                     this.focusIndex = this.loginButtonLabels.length + 2;
                     return;
                  }
                  if (this.activated) {
                     this.focusIndex = 1;
                     return;
                  }
                  this.focusIndex = 2;
                  return;
               }
               break;
            }
            if (this.viewMode == 4) {
               // On other tabs up always steps; on the comment tab it alternates between rows and
               // their links, as described for scrollStep.
               if (this.tabIndex != 0) {
                  this.scrollStep = 1;
               }
               // Moving up from a row puts focus on the saved link, stepping it up only if the
               // previous move was also up, and scrolls the list when the link reaches the top.
               if (this.selectedRow > 0 && this.tabIndex == 0) {
                  this.savedRow = this.selectedRow;
                  this.selectedRow = -1;
                  if (this.focusedItem == -1) {
                     this.focusedItem = this.savedFocus;
                  }
                  if (this.focusedItem <= this.firstRow && this.scrollStep != 0 && this.firstRow > 0) {
                     this.firstRow--;
                  }
                  if (this.focusedItem > 0 && this.scrollStep != 0) {
                     this.focusedItem--;
                  }
               } else if (this.focusedItem >= 0 || this.tabIndex != 0) {
                  this.savedFocus = this.focusedItem;
                  this.focusedItem = -1;
                  if (this.selectedRow == -1) {
                     this.selectedRow = this.savedRow;
                  }
                  if (this.selectedRow <= this.firstRow && this.savedFocus != this.scrollRange + this.lastVisibleRow - this.rowOffsetFlag && this.scrollStep != 0 && this.firstRow > 0) {
                     this.firstRow--;
                  }
                  if (this.selectedRow > 0 && this.savedFocus != this.scrollRange + this.lastVisibleRow - this.rowOffsetFlag && this.scrollStep != 0) {
                     this.selectedRow--;
                  } else if (this.tabIndex != 0 && this.scrollStep != 0) {
                     this.viewMode = 3;
                     this.selectedRow = -1;
                     this.focusedItem = -1;
                  }
               } else {
                  this.viewMode = 3;
                  this.selectedRow = -1;
                  this.focusedItem = -1;
               }
               this.scrollStep = 1;
               return;
            }
            break;
         case 2:
         case KEY_NUM8:
            // Down past the last login button moves focus into the carousel, as enterCarousel
            // does.
            if (this.viewMode == 0) {
               if (this.focusIndex < this.loginButtonLabels.length + 2) {
                  this.focusIndex++;
               } else {
                  this.savedMode = this.viewMode;
                  this.viewMode = 3;
                  this.focusIndex = -1;
                  this.carouselTarget = this.carouselIndex;
                  this.headerDrawn = false;
               }
            } else if (this.viewMode == 1) {
               // Before activation the info bar has three entries (0 to 2), after it two.
               if (!this.activated) {
                  if (this.focusIndex < 2) {
                     this.focusIndex++;
                  } else {
                     this.enterCarousel();
                  }
               } else if (this.focusIndex < 1) {
                  this.focusIndex++;
               } else {
                  this.enterCarousel();
               }
            } else if (this.viewMode == 3) {
               // Entering the list selects row 0 with no link focused.
               if (!this.scrolling) {
                  this.viewMode = 4;
                  this.detailTabIndex = 0;
                  this.selectedRow = 0;
                  this.focusedItem = -1;
                  this.savedFocus = -1;
                  this.savedRow = 0;
               }
            } else if (this.viewMode == 4) {
               if (this.tabIndex != 0) {
                  this.scrollStep = 0;
               }
               // On the comment tab down alternates: row 0, link 0, row 1, link 1 and so on; the
               // final link index marks the end of the list.
               if (this.focusedItem < 0 && this.tabIndex == 0 || this.focusedItem >= this.scrollRange + this.lastVisibleRow - this.rowOffsetFlag) {
                  if (this.selectedRow >= 0 && this.tabIndex == 0) {
                     this.savedRow = this.selectedRow;
                     this.selectedRow = -1;
                     if (this.focusedItem == -1) {
                        this.focusedItem = this.savedFocus;
                     }
                     if (this.focusedItem >= this.lastVisibleRow - 1 && this.scrollStep != 1) {
                        if (this.focusedItem < this.scrollRange + this.lastVisibleRow - this.rowOffsetFlag) {
                           this.focusedItem++;
                        }
                     } else if (this.focusedItem < this.lastVisibleRow && this.scrollStep != 1) {
                        this.focusedItem++;
                     }
                  }
               } else {
                  this.savedFocus = this.focusedItem;
                  this.focusedItem = -1;
                  if (this.selectedRow == -1) {
                     this.selectedRow = this.savedRow;
                  }
                  // Near the bottom of the visible rows the list scrolls one row while the
                  // selection moves on, up to the last row.
                  if (this.selectedRow >= this.lastVisibleRow - 1 && this.scrollStep != 1) {
                     if (this.firstRow < this.scrollRange) {
                        this.firstRow++;
                     }
                     if (this.selectedRow < this.scrollRange + this.lastVisibleRow - this.rowOffsetFlag) {
                        this.selectedRow++;
                     }
                  } else if (this.selectedRow < this.lastVisibleRow && this.scrollStep != 1) {
                     this.selectedRow++;
                  }
               }
            }
            this.scrollStep = 0;
            break;
         case 3:
         case KEY_NUM4:
            // Left and right change the carousel target within 0 to 4 and start the slide; in list
            // mode the list focus is reset first.
            if (1 != this.viewMode && (this.viewMode == 3 || this.viewMode == 4) && !this.scrolling) {
               if (this.viewMode == 4) {
                  this.resetListFocus();
               }
               if (this.carouselTarget > 0) {
                  this.scrolling = true;
                  this.carouselTarget--;
                  return;
               }
            }
            break;
         case 4:
         case KEY_NUM6:
            if (this.viewMode != 1 && (this.viewMode == 3 || this.viewMode == 4) && !this.scrolling) {
               if (this.viewMode == 4) {
                  this.resetListFocus();
               }
               if (this.carouselTarget < 4) {
                  this.scrolling = true;
                  this.carouselTarget++;
                  return;
               }
            }
            break;
         case 5:
         case KEY_NUM5:
            // Fire acts on the focused bar entry or opens the selected list row or link.
            if (this.viewMode == 0) {
               this.handleLoginAction(this.focusIndex);
               return;
            }
            if (this.viewMode == 1) {
               this.handleInfoAction(this.focusIndex);
               return;
            }
            if (this.viewMode == 4) {
               this.openListItem(this.selectedRow, this.focusedItem);
               return;
            }
            break;
         default:
            break;
         }
      }
   }

   private void enterCarousel() {
      // Remembers the bar so moving up from the carousel can return to it.
      this.savedMode = this.viewMode;
      this.viewMode = 3;
      this.focusIndex = -1;
      this.carouselTarget = this.carouselIndex;
      this.headerDrawn = false;
   }

   private void handleDetailKey(int key) {
      // The text panel gets every key first and the dialog is redrawn; only the personal center,
      // where the panel is null, reaches the list navigation below.
      if (this.commentPanel != null) {
         this.detailState = 2;
         this.commentPanel.handleKey(key);
      }
      if (this.detailState == 4) {
         switch (key) {
         case 1:
         case KEY_NUM2:
            // Up walks the rows; above the first row focus returns to the tab strip.
            if (this.selectedRow > 0) {
               this.selectedRow--;
               this.detailState = 2;
               this.itemCount = 0;
               return;
            }
            if (this.focusedItem == -1) {
               this.selectedRow = -1;
               this.focusedItem = -1;
               this.selectedTab = (byte) this.detailTabIndex;
               this.detailState = 2;
               this.itemCount = 0;
               return;
            }
            break;
         case 2:
         case KEY_NUM8:
            // Down from the tab strip (row -1) enters the list at row 0 and removes the tab
            // highlight.
            if (this.selectedRow < this.itemCount - 1 && this.itemCount > 0 && this.focusedItem == -1) {
               this.selectedRow++;
               this.detailState = 2;
               this.itemCount = 0;
               this.selectedTab = -1;
            }
            break;
         case 3:
         case KEY_NUM4:
            // Left and right change tabs only while the tab strip has focus.
            if (this.detailTabIndex > 0 && this.selectedTab >= 0) {
               this.detailTabIndex--;
               this.detailState = 2;
               this.selectedTab = (byte) this.detailTabIndex;
               this.selectedRow = -1;
               this.itemCount = 0;
               return;
            }
            break;
         case 4:
         case KEY_NUM6:
            if (this.detailTabIndex < this.tabNames.length - 1 && this.selectedTab >= 0) {
               this.detailTabIndex++;
               this.detailState = 2;
               this.selectedTab = (byte) this.detailTabIndex;
               this.selectedRow = -1;
               this.itemCount = 0;
               return;
            }
            break;
         case 5:
         case KEY_NUM5:
            // On the profile tab itemCount stays 0, so this never fires there and
            // tabTitles[detailTabIndex - 1] stays in range.
            if (this.selectedRow >= 0 && this.selectedRow < this.itemCount) {
               this.currentPage = this.tabTitles[this.detailTabIndex - 1];
               this.detailState = 0;
               this.isGuest = false;
               this.dataClient.targetId = this.pageData[this.selectedRow][1][1];
               this.defaultLabel = this.replyLabels[this.detailTabIndex - 1];
               // Achievements request type 3; messages and friends request type 6.
               if (this.detailTabIndex == 2) {
                  this.requestNetwork(false, 3);
                  return;
               }
               if (this.detailTabIndex != 3 && this.detailTabIndex != 1) {
                  break;
               }
               this.requestNetwork(false, 6);
               return;
            }
            break;
         default:
            break;
         }
      }
   }

   private void handleInfoAction(int index) {
      switch (index) {
      // Index 0 is the online count, which refreshes data.
      case 0:
         if (this.loggedIn) {
            this.requestNetwork(false, 0);
            return;
         }
         this.requestNetwork(false, 1);
         return;
      case 1:
         // Index 1 opens the personal center dialog at its profile tab.
         this.screenState = 2;
         this.detailState = 0;
         this.detailTabIndex = 0;
         this.currentPage = "个人中心";
         return;
      case 2:
         this.showActivateForm();
         break;
      default:
         break;
      }
   }

   private void openListItem(int row, int focus) {
      // Links and rows are handled separately; navigation keeps one of them at -1, so usually only
      // one branch runs.
      if (focus <= this.scrollRange + this.lastVisibleRow - this.rowOffsetFlag && focus > -1) {
         // The first link on the comment tab posts a comment: a game id of "0" sends a login
         // request and marks the user as not registered, otherwise type 18 is requested.
         if (focus == 0 && this.tabIndex == 0) {
            this.dataClient.selectRecord("s0");
            this.dataClient.selectRow(0);
            String gameId = this.dataClient.getValue(0);
            if (this.userData == null) {
               this.userData = new String[2];
               this.userData[0] = this.userData[1] = "";
            }
            this.dataClient.setGameAndUser(gameId, this.userData[1]);
            if (gameId.equals("0")) {
               this.requestNetwork(false, 1);
               this.notRegistered = true;
               return;
            }
            this.notRegistered = false;
            this.requestNetwork(false, 18);
            return;
         }
         if (focus == 1 && this.tabIndex == 0) {
            this.showInviteForm();
            return;
         }
         try {
            if (this.userData == null) {
               this.userData = new String[2];
               this.userData[0] = this.userData[1] = "";
            }
            // Other links open the reply page for that comment, using part 4 of the row, which
            // only comment-tab tables have.
            this.midlet.platformRequest(new StringBuffer("http://").append(this.dataClient.hosts[0]).append("/zj.aspx?user=").append(this.userData[1]).append("&page=/g/replay.aspx&cs=cid&dy=").append(this.listData[focus][4][1]).toString());
            Thread.sleep(1000L);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      if (row <= this.scrollRange + this.lastVisibleRow - this.rowOffsetFlag && row > -1) {
         this.selectedIndex = row;
         this.detailState = 0;
         this.detailTabIndex = 0;
         this.currentPage = this.listData[row][0][0];
         this.isGuest = false;
         // A row without a target id is treated as a guest and gets a fixed text instead of a
         // request.
         if (this.listData[row][1][1] == null) {
            this.isGuest = true;
         } else if (this.listData[row][1][1].equals("")) {
            this.isGuest = true;
         }
         // On the comment tab row 1 refreshes and row 0 requests type 7 for the game, with the
         // same game id check as above.
         if (row == 1 && this.tabIndex == 0) {
            if (this.loggedIn) {
               this.requestNetwork(false, 0);
               return;
            }
            this.requestNetwork(false, 1);
            return;
         }
         if (row == 0 && this.tabIndex == 0) {
            this.dataClient.selectRecord("s0");
            this.dataClient.selectRow(0);
            String gameId = this.dataClient.getValue(0);
            if (this.userData == null) {
               this.userData = new String[2];
               this.userData[0] = this.userData[1] = "";
            }
            this.dataClient.setGameAndUser(gameId, this.userData[1]);
            if (gameId.equals("0")) {
               this.requestNetwork(false, 1);
               this.notRegistered = true;
               return;
            }
            this.notRegistered = false;
            this.requestNetwork(false, 7);
            return;
         }
         if (this.isGuest) {
            this.fetching = false;
            if (this.tabIndex == 0) {
               this.detailText = "此用户为游客身份，暂时无法查看其信息";
            } else {
               this.detailText = "本游戏暂无相关介绍";
            }
            this.screenState = 2;
            return;
         }
         this.dataClient.targetId = this.listData[row][1][1];
         // Other tabs open a product dialog with a download button; comment rows open user info
         // with an add-friend button.
         if (this.tabIndex != 0) {
            this.requestNetwork(false, 3);
            this.defaultLabel = "下载";
            return;
         }
         this.currentPage = "用户信息";
         this.defaultLabel = "加为好友";
         this.requestNetwork(false, 6);
      }
   }

   /**
    * 绘制逐步展开的对话框，完全展开后返回true
    */
   private boolean drawDialog(Graphics g) {
      g.setColor(this.panelBackground[0], this.panelBackground[1], this.panelBackground[2]);
      g.setFont(this.smallFont);
      // The frame is centred on the current size; the title band is drawn as lines that lighten by
      // 4 per step, each channel capped at 255.
      this.dialogX = (this.getWidth() - this.dialogWidth) / 2 + 3;
      this.dialogY = (this.getHeight() - this.dialogHeight) / 2;
      int buttonY = this.dialogY + this.dialogHeight - this.smallFont.getHeight() - 2;
      g.fillRect(this.dialogX - 3, this.dialogY + 2, this.dialogWidth, this.dialogHeight - 2);
      for (int i = 0; i < this.smallFont.getHeight() + 13; i += 2) {
         g.setColor(this.panelBorderColor[0] + i * 4 >= 255 ? 255 : this.panelBorderColor[0] + i * 4, this.panelBorderColor[1] + i * 4 >= 255 ? 255 : this.panelBorderColor[1] + i * 4, this.panelBorderColor[2] + i * 4 >= 255 ? 255 : this.panelBorderColor[2] + i * 4);
         g.drawRect(this.dialogX - 3, this.dialogY, this.dialogWidth, this.dialogHeight);
         g.drawLine(this.dialogX - 3, this.dialogY + i / 2, this.getWidth() / 2 + this.dialogWidth / 2, this.dialogY + i / 2);
         int lineY = buttonY + i / 2;
         // Short bands under the button labels are drawn only for labels that are not empty.
         if (!this.leftButtonLabel.equals("")) {
            g.drawLine(this.dialogX, lineY, this.dialogX + this.smallFont.stringWidth(this.leftButtonLabel), lineY);
         }
         if (!this.rightButtonLabel.equals("")) {
            g.drawLine(this.dialogX + this.dialogWidth - this.smallFont.stringWidth(this.rightButtonLabel) - 6, lineY, this.dialogX + this.dialogWidth - 6, lineY);
         }
      }
      // Growth is a third of the target per frame. Example for 170 by 185: 56 by 61, 112 by 122,
      // 168 by 183, then 224 by 244, which overshoots and is set to 171 by 186.
      if (this.dialogWidth < this.panelWidth || this.dialogHeight < this.panelHeight) {
         this.dialogWidth += this.panelWidth / 3;
         this.dialogHeight += this.panelHeight / 3;
      }
      if (this.dialogWidth <= this.panelWidth && this.dialogHeight <= this.panelHeight) {
         return false;
      }
      // Storing target + 1 makes every later call skip growth and return true straight away.
      this.dialogWidth = this.panelWidth + 1;
      this.dialogHeight = this.panelHeight + 1;
      g.setFont(this.smallFont);
      // Title and buttons are drawn only when the frame is fully open.
      this.drawWrappedText(g, this.dialogTitle, this.dialogX, this.dialogY, this.dialogWidth - 10, false, "", "", 0, this.smallFont, this.dialogTitleColor);
      g.setColor(this.dialogButtonColor[0], this.dialogButtonColor[1], this.dialogButtonColor[2]);
      g.drawString(this.leftButtonLabel, this.dialogX, buttonY, 0);
      g.drawString(this.rightButtonLabel, this.dialogX + this.dialogWidth - this.smallFont.stringWidth(this.rightButtonLabel) - 6, buttonY, 0);
      return true;
   }

   private void setDialogButtons(String left, String right) {
      this.leftButtonLabel = left;
      this.rightButtonLabel = right;
   }

   /**
    * Resets the position and current size so the next drawDialog starts growing from zero.
    */
   private void setDialog(String title, int width, int height, int[] edgeColor, int[] fillColor) {
      this.dialogTitle = title;
      this.panelWidth = width;
      this.panelHeight = height;
      this.panelBorderColor = edgeColor;
      this.dialogX = 0;
      this.dialogY = 0;
      this.panelBackground = fillColor;
      this.dialogWidth = 0;
      this.dialogHeight = 0;
   }

   private void handleLoginAction(int index) {
      switch (index) {
      // Indices follow focusIndex: 0 refresh, 1 account box, 2 password box, 3 log in, 4 register,
      // 5 recover, 6 view the recovered password.
      case 0:
         if (this.loggedIn) {
            this.requestNetwork(false, 0);
            return;
         }
         this.requestNetwork(false, 1);
         return;
      case 1:
         this.accountInputBox.addCommand(this.backCommand);
         this.accountInputBox.addCommand(this.okCommand);
         this.accountInputBox.setCommandListener(this);
         Display.getDisplay(this.midlet).setCurrent(this.accountInputBox);
         return;
      case 2:
         this.passwordInputBox.addCommand(this.backCommand);
         this.passwordInputBox.addCommand(this.okCommand);
         this.passwordInputBox.setCommandListener(this);
         Display.getDisplay(this.midlet).setCurrent(this.passwordInputBox);
         return;
      case 3:
         // Credentials are copied into DataClient before the request flag is set.
         this.dataClient.loginAccount = this.phoneNumber;
         this.dataClient.loginPassword = this.password;
         this.requestNetwork(true, 0);
         return;
      case 4:
         this.showRegisterForm();
         return;
      case 5:
         this.showRecoverChoice();
         return;
      case 6: {
         Form form = new Form("查看密码");
         form.append(new StringItem("登陆时请重新输入以下账号和密码：\n", new StringBuffer("账号：").append(this.phoneNumber).append("\n密码：").append(this.passwordText).toString()));
         form.addCommand(this.backCommand);
         form.setCommandListener(this);
         Display.getDisplay(this.midlet).setCurrent(form);
         break;
      }
      default:
         break;
      }
   }

   private void showRegisterForm() {
      // The form is built once and reused while all six fields exist; the back command clears two
      // of them, which makes the next call rebuild the whole form.
      if (this.registerPhoneField == null || this.registerPasswordField == null || this.registerPasswordConfirmField == null || this.nicknameField == null || this.secretQuestionField == null || this.secretAnswerField == null) {
         this.registerPhoneField = null;
         this.registerPasswordField = null;
         this.registerPasswordConfirmField = null;
         this.nicknameField = null;
         this.secretQuestionField = null;
         this.secretAnswerField = null;
         this.registerPhoneField = new TextField("注册手机号(长度等于11位)", "", 11, TextField.PHONENUMBER);
         this.registerPasswordField = new TextField("注册密码(长度大于1位)", "", 20, TextField.PASSWORD);
         this.registerPasswordConfirmField = new TextField("再次确认密码", "", 20, TextField.PASSWORD);
         this.nicknameField = new TextField("您的昵称(长度大于1位)", "", 6, TextField.ANY);
         this.secretQuestionField = new TextField("密保问题（长度大于1位）", "我的名字是？", 40, TextField.ANY);
         this.secretAnswerField = new TextField("密保答案（长度大于1位）", "", 40, TextField.ANY);
         this.registerForm = new Form("注册账号");
         StringItem notice = new StringItem("温馨提示\n", this.registerNotice);
         this.registerForm.append(notice);
         this.registerForm.append(this.nicknameField);
         this.registerForm.append(this.registerPhoneField);
         this.registerForm.append(this.registerPasswordField);
         this.registerForm.append(this.registerPasswordConfirmField);
         this.registerForm.append(this.secretQuestionField);
         this.registerForm.append(this.secretAnswerField);
         System.out.println("哈哈哈");
      }
      // Adding a command that is already on the screen has no effect under LCDUI, so repeated
      // calls do not duplicate them.
      this.registerForm.addCommand(this.registerCommand);
      this.registerForm.addCommand(this.backCommand);
      this.registerForm.setCommandListener(this);
      Display.getDisplay(this.midlet).setCurrent(this.registerForm);
   }

   /**
    * 发起网络请求；首次请求时先显示网络连接提示
    */
   private void requestNetwork(boolean login, int type) {
      this.goingToLogin = login;
      this.requestType = type;
      this.previousPage = this.currentPage;
      this.actionLabel = this.defaultLabel;
      // The first request of the session only opens the connection prompt dialog; its connect
      // button later calls startRequest.
      if (!this.networkRequested) {
         this.currentPage = "网络连接";
         this.networkRequested = true;
         this.screenState = 2;
         this.detailState = 0;
         return;
      }
      this.startRequest();
   }

   private void startRequest() {
      // paint starts the request on its next call.
      this.startRequested = true;
   }

   public final void run() {
      // Repaints about twenty times a second; every animation and request start depends on this
      // loop.
      while (true) {
         try {
            this.repaint();
            Thread.sleep(50L);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public final void pointerDragged(int x, int y) {
   }

   private void selectInfoMode() {
      // Moves focus to the info bar and clears any list selection.
      this.screenState = 0;
      this.focusedItem = -1;
      this.savedFocus = -1;
      this.savedRow = 0;
      this.savedFocus = 0;
      this.selectedRow = -1;
      this.savedMode = 1;
      this.viewMode = 1;
   }

   public final void pointerPressed(int x, int y) {
      if (this.screenState == 2 && this.detailState < 2) {
         return;
      }
      // Pointer input obeys the same blocking rules as keyPressed.
      if (this.messageCode != 18 && this.messageCode != 12 && this.messageCode != 33 && !this.sendingInvite) {
         if (this.fetching) {
            return;
         }
         this.textScrollOffset = 0;
         if (this.screenState != 2) {
            if (this.menuVisible && this.menuReady) {
               int length = this.menuItems.length;
               for (int i = 0; i < length; i++) {
                  // A tap on a menu item only highlights it; choosing still needs the fire key.
                  if (hitTest(x, y, 0, this.getHeight() - this.underlinedFont.getHeight() * (length + 1) + this.underlinedFont.getHeight() * i, this.underlinedFont.stringWidth(this.menuItems[i]), this.underlinedFont.getHeight())) {
                     this.menuSelection = (byte) i;
                     this.screenState = 0;
                  }
               }
               if (hitTest(x, y, this.getWidth() - this.underlinedFont.stringWidth("社区") - 5, this.getHeight() - this.underlinedFont.getHeight(), this.underlinedFont.stringWidth("社区"), this.underlinedFont.getHeight())) {
                  this.handleSoftKey(7);
               }
            } else {
               if (this.infoBarShown) {
                  // Before activation this right-most box lies roughly where the activate label is
                  // drawn, so it focuses entry 2; the wider box further left then covers the info
                  // label.
                  if (hitTest(x, y, this.getWidth() - this.underlinedFont.stringWidth("信息") - 5, this.infoRowY + 7, this.underlinedFont.stringWidth("信息"), this.underlinedFont.getHeight())) {
                     if (!this.activated) {
                        this.focusIndex = 2;
                     } else {
                        this.focusIndex = 1;
                     }
                     this.selectInfoMode();
                  } else if (!this.activated && hitTest(x, y, this.getWidth() - this.underlinedFont.stringWidth("信息激活") - 5, this.infoRowY + 7, this.underlinedFont.stringWidth("信息激活"), this.underlinedFont.getHeight())) {
                     this.focusIndex = 1;
                     this.selectInfoMode();
                  }
               } else if (!this.infoBarShown) {
                  // Taps on the login fields and buttons only move focus; fire opens or triggers
                  // them.
                  if (hitTest(x, y, this.loginFieldX, this.loginBoxTop + 5, this.fieldWidth, this.fieldHeight)) {
                     this.focusIndex = 1;
                     this.selectLoginMode();
                  }
                  if (hitTest(x, y, this.loginFieldX, this.loginBoxTop + this.passwordRowOffset, this.fieldWidth, this.fieldHeight)) {
                     this.focusIndex = 2;
                     this.selectLoginMode();
                  }
                  for (int i = 0; i < this.loginButtonLabels.length; i++) {
                     if (hitTest(x, y, 10 + (this.underlinedFont.stringWidth(this.loginButtonLabels[i]) + 5) * i, this.loginButtonRowY, this.underlinedFont.stringWidth(this.loginButtonLabels[i]), this.underlinedFont.getHeight())) {
                        this.focusIndex = i + 3;
                        this.selectLoginMode();
                     }
                  }
               }
               if (hitTest(x, y, this.getWidth() - this.underlinedFont.stringWidth("社区") - 5, this.getHeight() - this.underlinedFont.getHeight(), this.underlinedFont.stringWidth("社区"), this.underlinedFont.getHeight())) {
                  this.handleSoftKey(7);
               }
            }
            // The menu label toggles the menu like the left soft key.
            if (hitTest(x, y, 0, this.getHeight() - this.underlinedFont.getHeight(), this.underlinedFont.stringWidth("菜单"), this.underlinedFont.getHeight())) {
               if (!this.menuOpening) {
                  this.openMenu();
                  this.menuVisible = true;
               } else {
                  this.closeMenu();
               }
               this.menuSelection = 0;
               this.defaultLabel = "社区";
               this.actionLabel = this.defaultLabel;
               this.screenState = 0;
               return;
            }
         } else if (this.screenState == 2) {
            // On the dialog, the left button area runs the same action as the left soft key and
            // the right button area closes the dialog.
            int buttonY = this.dialogY + this.dialogHeight - this.smallFont.getHeight();
            if (hitTest(x, y, this.dialogX, buttonY, this.smallFont.stringWidth(this.dialogTitle), this.smallFont.getHeight())) {
               this.handleSoftKey(6);
               return;
            }
            if (hitTest(x, y, this.dialogX + this.dialogWidth - this.smallFont.stringWidth(this.rightButtonLabel) - 6, buttonY, this.smallFont.stringWidth(this.dialogTitle), this.smallFont.getHeight())) {
               this.closeDetail();
            }
         }
      }
   }

   private void selectLoginMode() {
      this.focusedItem = -1;
      this.scrollStep = 1;
      this.firstRow = 0;
      this.screenState = 0;
      this.savedFocus = -1;
      this.savedRow = 0;
      this.savedFocus = 0;
      this.viewMode = 0;
      this.selectedRow = -1;
   }

   private static boolean hitTest(int px, int py, int left, int top, int width, int height) {
      // Both edges count as inside.
      if (px >= left && px <= left + width && py >= top && py <= top + height) {
         return true;
      }
      return false;
   }

   public final void pointerReleased(int x, int y) {
   }

   private void showRecoverChoice() {
      Form form = new Form("找回密码");
      this.recoverChoice = null;
      this.recoverOkCommand = null;
      this.recoverOkCommand = new Command("确定", Command.OK, 0);
      // Choice 0 answers the secret question, choice 1 uses SMS; commandAction reads the selected
      // index.
      this.recoverChoice = new ChoiceGroup("请选择找回密码的方式", Choice.EXCLUSIVE);
      this.recoverChoice.append("通过回答问题直接获取", null);
      this.recoverChoice.append("通过手机短信获取", null);
      form.append(this.recoverChoice);
      form.addCommand(this.backCommand);
      form.addCommand(this.recoverOkCommand);
      Display.getDisplay(this.midlet).setCurrent(form);
      form.setCommandListener(this);
   }

   private void showSmsRecoverForm() {
      // Prefills the account from the login bar; commandAction requests type 13 only for an
      // 11-character account.
      this.recoverAccountField.setString(this.phoneNumber);
      this.recoverForm.addCommand(this.backCommand);
      this.recoverForm.addCommand(this.recoverCommand);
      this.recoverForm.setCommandListener(this);
      Display.getDisplay(this.midlet).setCurrent(this.recoverForm);
   }

   private void showSecretQuestionForm() {
      Form form = new Form("找回密码");
      // Shows the question returned by the server; the finish command sends the answer as request
      // type 16.
      StringItem item = new StringItem("请回答以下问题\n", this.secretQuestion);
      this.finishCommand = null;
      this.secretAnswerField = null;
      this.finishCommand = new Command("完成", Command.OK, 0);
      this.secretAnswerField = new TextField("密保答案：", "", 40, TextField.ANY);
      form.append(item);
      form.append(this.secretAnswerField);
      form.addCommand(this.backCommand);
      form.addCommand(this.finishCommand);
      Display.getDisplay(this.midlet).setCurrent(form);
      form.setCommandListener(this);
   }

   private void showQuestionRecoverForm() {
      Form form = new Form("重获密码");
      StringItem item = new StringItem("温馨提示\n", this.recoverNotice);
      this.recoverByPhoneCommand = null;
      this.secretAnswerField = null;
      this.recoverByPhoneCommand = new Command("找回", Command.OK, 0);
      // The phone number is kept in secretAnswerField; the recover command accepts it only at 11
      // characters and then requests type 14.
      this.secretAnswerField = new TextField("您注册的手机号", "", 11, TextField.ANY);
      this.secretAnswerField.setString(this.phoneNumber);
      form.append(item);
      form.append(this.secretAnswerField);
      form.addCommand(this.backCommand);
      form.addCommand(this.recoverByPhoneCommand);
      Display.getDisplay(this.midlet).setCurrent(form);
      form.setCommandListener(this);
   }

   private void showUploadPrompt(Form form) {
      String greeting = "";
      // Greets by nickname only once the profile has been loaded.
      if (this.userInfo != null) {
         greeting = new StringBuffer(String.valueOf(this.userInfo[0])).append("！").toString();
      }
      form.append(new StringItem("", new StringBuffer(String.valueOf(greeting)).append("恭喜您，您已将【").append(this.gameName).append("】游戏成功爆机！点击确定").append("上传你的爆机成就，您将").append(this.rewardText).toString()));
      // A logged-in user can upload directly; otherwise the prompt offers login and register
      // forms.
      if (this.loggedIn) {
         this.uploadCommand = null;
         this.uploadCommand = new Command("上传", Command.OK, 0);
         form.addCommand(this.uploadCommand);
      } else {
         this.registerMenuCommand = null;
         this.loginMenuCommand = null;
         this.registerMenuCommand = new Command("注册", Command.OK, 0);
         this.loginMenuCommand = new Command("登陆", Command.OK, 0);
         form.addCommand(this.loginMenuCommand);
         form.addCommand(this.registerMenuCommand);
      }
      Display.getDisplay(this.midlet).setCurrent(form);
      form.setCommandListener(this);
   }

   private void showLoginForm() {
      this.resetMenu();
      this.loginAccountField = null;
      this.loginPasswordField = null;
      this.loginSubmitCommand = null;
      this.menuHeight = 0;
      this.menuWidth = 0;
      Form form = new Form("用户登陆");
      this.loginAccountField = new TextField("输入你的账号", "", 11, TextField.PHONENUMBER);
      // commandAction accepts an 11-character account and a password of at least 2 characters,
      // both trimmed.
      this.loginPasswordField = new TextField("输入你密码", "", 11, TextField.ANY);
      this.loginSubmitCommand = new Command("登陆", Command.OK, 0);
      form.append(this.loginAccountField);
      form.append(this.loginPasswordField);
      form.addCommand(this.loginSubmitCommand);
      form.addCommand(this.backCommand);
      Display.getDisplay(this.midlet).setCurrent(form);
      form.setCommandListener(this);
   }

   private void showUploadForm() {
      this.resetMenu();
      this.menuHeight = 0;
      this.menuWidth = 0;
      Form form = new Form("爆机");
      form.addCommand(this.backCommand);
      boolean hasRecord = instance.hasRecordStore();
      // A flag of "1" with an existing record store marks the upload as done for the rest of the
      // session.
      if (this.dataClient.uploadedFlag.equals("1") && hasRecord) {
         this.alreadyUploaded = true;
      }
      StringItem item;
      if (this.alreadyUploaded) {
         item = new StringItem("", new StringBuffer("该游戏爆机成就您已经上传！您已").append(this.rewardText).toString());
         this.beaten = false;
      } else {
         item = new StringItem("", new StringBuffer("您尚未将该游戏爆机，继续加油哦！爆机后可以上传您的爆机成就，您将").append(this.rewardText).toString());
      }
      // Trace: after a win not yet uploaded, beaten is true and the upload prompt opens; otherwise
      // the prompt opens only when the store exists and the flag is "0", and all other cases get
      // the plain message.
      if (!this.beaten && (!hasRecord || !this.dataClient.uploadedFlag.equals("0"))) {
         form.append(item);
         Display.getDisplay(this.midlet).setCurrent(form);
         form.setCommandListener(this);
         return;
      }
      this.showUploadPrompt(form);
   }

   private void showInviteForm() {
      this.resetMenu();
      this.menuHeight = 0;
      this.menuWidth = 0;
      Form form = new Form("推荐好友");
      this.friendPhoneField = new TextField("好友手机号(长度等于11位)", "", 11, TextField.PHONENUMBER);
      // The message box allows 100 characters and is prefilled with an invitation that names the
      // game.
      this.friendMessageField = new TextField("给好友的留言(长度大于1位)", new StringBuffer(String.valueOf(this.gameName)).append("这个游戏很好玩耶，我们一起来玩吧，你可以手机访问http://community.example下载！").toString(), 100, TextField.ANY);
      this.sendCommand = new Command("发送", Command.OK, 0);
      form.append(this.friendPhoneField);
      form.append(this.friendMessageField);
      form.addCommand(this.backCommand);
      form.addCommand(this.sendCommand);
      Display.getDisplay(this.midlet).setCurrent(form);
      form.setCommandListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Back also clears messageCode, which unblocks input held by messages 12, 18 and 33.
      if (command == this.backCommand) {
         this.messageCode = 0;
         this.submitRecoverCommand = null;
         this.secretAnswerField = null;
         this.secretQuestionField = null;
         this.openedFromMenu = false;
         this.returnToCanvas();
         return;
      }
      if (command == this.okCommand) {
         // Empty input keeps the previous account or password.
         if (!this.accountInputBox.getString().equals("")) {
            this.phoneNumber = this.accountInputBox.getString();
         }
         if (!this.passwordInputBox.getString().equals("")) {
            this.password = this.passwordInputBox.getString();
         }
         this.returnToCanvas();
         return;
      }
      if (command == this.registerCommand) {
         this.dataClient.registerPhone = this.registerPhoneField.getString();
         try {
            // Fields are encoded as UTF-8 with UrlEncoder; if an encoding fails, that field and
            // the ones after it keep their previous DataClient values.
            this.dataClient.registerPassword = UrlEncoder.encode(this.registerPasswordField.getString(), "UTF-8");
            this.dataClient.registerPasswordConfirm = UrlEncoder.encode(this.registerPasswordConfirmField.getString(), "UTF-8");
            this.dataClient.registerNickname = UrlEncoder.encode(this.nicknameField.getString(), "UTF-8");
         } catch (UnsupportedEncodingException e) {
         }
         this.requestNetwork(false, 2);
         this.returnToCanvas();
         return;
      }
      if (command == this.recoverCommand) {
         this.phoneNumber = this.recoverAccountField.getString().trim();
         // Only an 11-character account starts SMS recovery; otherwise the form stays open.
         if (this.phoneNumber.length() == 11) {
            this.requestNetwork(false, 13);
            this.returnToCanvas();
            return;
         }
      } else {
         if (command == this.getCodeCommand) {
            this.requestNetwork(false, 11);
            this.returnToCanvas();
            return;
         }
         if (command == this.inputCodeCommand) {
            this.showActivationInputForm();
            return;
         }
         if (command == this.confirmCommand) {
            this.smsCode = this.activationCodeField.getString().trim();
            // Only a 6-character code is submitted; otherwise the form stays open.
            if (this.smsCode.length() == 6) {
               this.requestNetwork(false, 12);
               this.returnToCanvas();
               return;
            }
         } else if (command == this.submitRecoverCommand) {
            if (this.secretQuestionField.getString().length() > 1 && this.secretAnswerField.getString().length() > 1) {
               this.requestNetwork(false, 15);
               this.returnToCanvas();
               return;
            }
         } else if (command == this.recoverOkCommand) {
            int choice = this.recoverChoice.getSelectedIndex();
            if (choice == 0) {
               this.showQuestionRecoverForm();
               return;
            }
            if (choice == 1) {
               this.showSmsRecoverForm();
               return;
            }
         } else {
            if (command == this.finishCommand) {
               // The answer is stored after requestNetwork, which only sets flags; the network
               // thread starts in a later paint, so it still sees the answer.
               this.requestNetwork(false, 16);
               this.dataClient.secretAnswer = this.secretAnswerField.getString();
               this.returnToCanvas();
               return;
            }
            if (command == this.recoverByPhoneCommand) {
               if (this.secretAnswerField.getString().length() == 11) {
                  this.phoneNumber = this.secretAnswerField.getString().trim();
                  this.requestNetwork(false, 14);
                  this.returnToCanvas();
                  return;
               }
            } else if (command == this.sendCommand) {
               String phone = this.friendPhoneField.getString().trim();
               String message = this.friendMessageField.getString().trim();
               // An invite skips requestNetwork and its connection prompt and starts directly on
               // the next paint.
               if (message.length() > 1 && phone.length() == 11) {
                  this.sendingInvite = true;
                  this.startRequested = true;
                  this.dataClient.invitePhone = phone;
                  this.dataClient.inviteMessage = message;
                  this.returnToCanvas();
                  return;
               }
            } else {
               if (command == this.uploadCommand) {
                  this.requestNetwork(false, 17);
                  this.returnToCanvas();
                  return;
               }
               if (command == this.registerMenuCommand) {
                  this.openedFromMenu = true;
                  this.showRegisterForm();
                  return;
               }
               if (command == this.loginMenuCommand) {
                  this.openedFromMenu = true;
                  this.showLoginForm();
                  return;
               }
               if (command == this.loginSubmitCommand) {
                  String account = this.loginAccountField.getString().trim();
                  String pass = this.loginPasswordField.getString().trim();
                  if (account.length() != 11 || pass.length() < 2) {
                     return;
                  }
                  // The typed credentials also replace those on the login bar.
                  this.dataClient.loginAccount = this.phoneNumber = account;
                  this.dataClient.loginPassword = this.password = pass;
                  this.requestNetwork(true, 0);
                  this.selectedIndex = 5;
                  this.returnToCanvas();
               }
            }
         }
      }
   }

   private void returnToCanvas() {
      // Full-screen mode is set again after a form was shown.
      Display.getDisplay(this.midlet).setCurrent(this);
      this.setFullScreenMode(true);
   }
}
