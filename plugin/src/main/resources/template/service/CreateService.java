package ${PACKAGE_NAME};

/**
 * 微服务
 */
public class ${NAME} {

    // A null name yields "hello, null".
    public String hello(String name) {
        return "hello, " + name;
    }
}
