package com.welnoto.ischool.scheme;

import java.util.Map;

/**
 * ISchool协议的解析器实现。
 * <p/>
 * ISchool协议解析格式：ischool://function/hello?arg1=xx&arg2=yy 或者
 * ischool://page/home_page?arg1=xx&arg2=yy
 */
public class ISchoolParserImpl implements ISchoolParser {

    /**
     * function定义接口
     *
     * @see ISchoolFunction
     */
    private ISchoolFunction mFunctionImpl;

    /**
     * page定义接口
     *
     * @see ISchoolPage
     */
    private ISchoolPage mPageImpl;


    @Override
    public void setFunctionImpl(ISchoolFunction functionImpl) {
        mFunctionImpl = functionImpl;
    }

    @Override
    public void setPageImpl(ISchoolPage pageImpl) {
        mPageImpl = pageImpl;
    }

    @Override
    public ISchoolActioin parse(String scheme) {
        ISchoolActioin ret = null;
        // One exception is prepared up front and thrown for every format error, with the full
        // input in its message.
        UnsupportedOperationException exception = new UnsupportedOperationException("不支持的协议格式：" + scheme);
        if (!ISchoolUtil.isSchool(scheme)) {
            throw exception;
        }
        scheme = scheme.substring(ISchoolUtil.SCHOOL_SCHEME.length());
        int firstSlash = scheme.indexOf('/');
        // A value of -1 means there is no slash and 0 means an empty type; both are rejected.
        if (firstSlash <= 0) {
            throw exception;
        }
        String type = scheme.substring(0, firstSlash);
        String name = "";
        // Stays null when the string has no '?', so actions may receive a null argument.
        CommandArgument arg = null;
        int question = scheme.indexOf('?');
        if (question < 0) {
            name = scheme.substring(firstSlash + 1);
        } else {
            name = scheme.substring(firstSlash + 1, question);
            String args = scheme.substring(question + 1);
            Map<String, String> params = ISchoolUtil.urlParamsToMap(args);
            arg = new CommandArgument(params);
        }
        if (type.equalsIgnoreCase(ISchoolUtil.SCHOOL_FUNCTION)) {
            ret = new FunctionAction(mFunctionImpl, mPageImpl, name, arg);
        } else if (type.equalsIgnoreCase(ISchoolUtil.SCHOOL_PAGE)) {
            ret = new PageAction(mPageImpl, name, arg);
        } else {
            throw exception;
        }
        return ret;
    }

    @Override
    public void execute(String scheme) {
        // Format errors and failures during the action are both printed and swallowed, so callers
        // never see them.
        try {
            ISchoolActioin action = parse(scheme);
            action.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
