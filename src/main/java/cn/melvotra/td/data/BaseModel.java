package cn.melvotra.td.data;

/**
 * 数据基础模型
 * <p/>
 * 子类负责把服务器返回的json数据解析成模型
 */
public abstract class BaseModel {
}
