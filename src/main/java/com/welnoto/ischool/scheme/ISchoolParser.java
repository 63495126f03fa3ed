/*
 * Interface for turning a scheme string into an ISchoolActioin with parse, or running it with
 * execute. The page and function implementations it uses must be set beforehand.
 */
package com.welnoto.ischool.scheme;

/**
 * ISchool协议解析器
 */
public interface ISchoolParser {

    public void setFunctionImpl(ISchoolFunction functionImpl);

    public void setPageImpl(ISchoolPage pageImpl);

    public ISchoolActioin parse(String scheme);

    public void execute(String scheme);

    public static class Factory {
        /**
         * 新的解析器，页面取自ISchoolPage.Factory；function需另行setFunctionImpl
         */
        public static ISchoolParser newInstance() {
            // Only the page side is wired here.
            ISchoolParser parser = new ISchoolParserImpl();
            parser.setPageImpl(ISchoolPage.Factory.getInstance());
            return parser;
        }
    }
}
